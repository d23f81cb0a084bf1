// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 UpgradeData: the upgrades applied to an item (orb type -> count) and the slot they apply in, kept in the item's NBT ("irons_spellbooks:upgrade_data"; older items: "ISBUpgrades").
package io.redspace.ironsspellbooks.api.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import io.redspace.ironsspellbooks.api.backwards_compat.UpgradeTypeCache;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record UpgradeData(Map<Holder<UpgradeOrbType>, Integer> upgrades, String upgradedSlot) {
    public static final String KEY = "irons_spellbooks:upgrade_data";
    public static final String LEGACY_KEY = "ISBUpgrades";
    public static final UpgradeData NONE = new UpgradeData(Map.of(), "");
    public static final Codec<UpgradeData> CODEC = Codec.of(data -> {
        JsonObject upgrades = new JsonObject();
        data.upgrades.forEach((type, count) -> upgrades.addProperty(id(type), count));
        JsonObject json = new JsonObject();
        json.add("upgrades", upgrades);
        json.addProperty("slot", data.upgradedSlot);
        return json;
    }, element -> {
        JsonObject json = element.getAsJsonObject();
        Map<Holder<UpgradeOrbType>, Integer> upgrades = new LinkedHashMap<>();
        json.getAsJsonObject("upgrades").entrySet().forEach(e -> upgrades.put(type(e.getKey()), e.getValue().getAsInt()));
        return new UpgradeData(Map.copyOf(upgrades), json.get("slot").getAsString());
    });
    public static final Codec<UpgradeData> LEGACY_CODEC = Codec.of(data -> {
        JsonArray upgrades = new JsonArray();
        data.upgrades.forEach((type, count) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id(type));
            entry.addProperty("count", count);
            upgrades.add(entry);
        });
        JsonObject json = new JsonObject();
        json.add("upgrades", upgrades);
        json.addProperty("slot", data.upgradedSlot);
        return json;
    }, element -> {
        JsonObject json = element.getAsJsonObject();
        Map<Holder<UpgradeOrbType>, Integer> upgrades = new LinkedHashMap<>();
        for (JsonElement entry : json.getAsJsonArray("upgrades")) {
            upgrades.merge(type(entry.getAsJsonObject().get("id").getAsString()), entry.getAsJsonObject().get("count").getAsInt(), Integer::sum);
        }
        return new UpgradeData(Map.copyOf(upgrades), json.get("slot").getAsString());
    });

    private static String id(Holder<UpgradeOrbType> type) {
        return type.m_203543_().orElseThrow().m_135782_().toString();
    }

    private static Holder<UpgradeOrbType> type(String id) {
        Holder<UpgradeOrbType> type = UpgradeTypeCache.CACHE.get(
                ResourceKey.m_135785_(UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY, new ResourceLocation(id)));
        if (type == null) {
            throw new IllegalArgumentException("Unknown upgrade orb type " + id);
        }
        return type;
    }

    public static UpgradeData getUpgradeData(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        UpgradeData data = null;
        if (tag != null && tag.m_128441_(KEY)) {
            data = CODEC.parse(NbtOps.f_128958_, tag.m_128423_(KEY)).result().orElse(null);
        } else if (tag != null && tag.m_128441_(LEGACY_KEY)) {
            data = LEGACY_CODEC.parse(NbtOps.f_128958_, tag.m_128423_(LEGACY_KEY)).result().orElse(null);
        }
        return data == null ? NONE : data;
    }

    public static boolean hasUpgradeData(ItemStack stack) {
        return stack.m_41782_() && (stack.m_41783_().m_128441_(KEY) || stack.m_41783_().m_128441_(LEGACY_KEY));
    }

    public static void removeUpgradeData(ItemStack stack) {
        stack.m_41749_(KEY);
        stack.m_41749_(LEGACY_KEY);
    }

    public static void set(ItemStack stack, UpgradeData data) {
        stack.m_41784_().m_128365_(KEY, CODEC.encodeStart(NbtOps.f_128958_, data).result().orElseThrow());
        stack.m_41749_(LEGACY_KEY);
    }

    public int getTotalUpgrades() {
        return upgrades.values().stream().mapToInt(Integer::intValue).sum();
    }

    public UpgradeData addUpgrade(ItemStack stack, Holder<UpgradeOrbType> type, String slot) {
        Map<Holder<UpgradeOrbType>, Integer> added = new LinkedHashMap<>(upgrades);
        added.merge(type, 1, Integer::sum);
        UpgradeData data = new UpgradeData(Map.copyOf(added), slot);
        set(stack, data);
        return data;
    }
}
