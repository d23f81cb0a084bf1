/*
 * Moves a legacy time-upgrade level stored on a stack into Iron's native upgrade record, and adds
 * a time-orb recipe to the anvil. migrateLegacy does the move: it adds the clamped legacy level to
 * the native time_power entry, drops both legacy keys and commits one new tag, or returns false
 * before committing anything. getLevel, canUpgrade and appendTooltip read the resulting state.
 * onAnvilUpdate applies the orb through Iron's UpgradeData, whose reads NativeUpgradeDataMixin
 * migrates first.
 */
package net.quabedex.irons_chronomancy.item;

import io.redspace.ironsspellbooks.api.backwards_compat.UpgradeTypeCache;
import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;
import io.redspace.ironsspellbooks.util.UpgradeUtils;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.registry.ModItems;

/** Migrates legacy time-upgrade data and exposes only Iron's-authoritative state. */
@Mod.EventBusSubscriber(modid = "irons_chronomancy")
public final class TimeUpgradeHelper {
    /**
     * Key of the legacy per-item level; a successful migration removes it, and canUpgrade refuses
     * any stack still carrying it.
     */
    public static final String LEVEL_TAG = "irons_chronomancy:time_upgrade_level";
    public static final int MAX_LEVEL = 3;
    public static final double POWER_PER_LEVEL = 0.05;
    /**
     * Its location string is the entry name under the native upgrades compound that getLevel
     * reads; migrateLegacy and onAnvilUpdate return early while the cache holds no holder for it.
     */
    public static final ResourceKey<UpgradeOrbType> TIME_POWER =
            ResourceKey.m_135785_(UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY, IronsChronomancy.id("time_power"));

    private TimeUpgradeHelper() {}

    /**
     * Stored values are clamped into 0..MAX_LEVEL, so a stored 7 reads as 3 and -2 as 0; the guard
     * yields 0 without reading the tag.
     */
    private static int legacyLevel(ItemStack stack) {
        return stack.m_41782_() ? Math.max(0, Math.min(MAX_LEVEL, stack.m_41783_().m_128451_(LEVEL_TAG))) : 0;
    }

    /**
     * Adds the clamped legacy level to the native time_power count, with a negative native count
     * floored at 0. The sum is done in long and capped at Integer.MAX_VALUE instead of wrapping;
     * legacy 2 plus native 1 gives 3.
     */
    public static int getLevel(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) return 0;
        // An absent upgrade record reads as an empty compound, i.e. no native upgrades.
        int nativeLevel = stack.m_41783_().m_128469_("irons_spellbooks:upgrade_data").m_128469_("upgrades")
                .m_128451_(TIME_POWER.m_135782_().toString());
        return (int) Math.min(Integer.MAX_VALUE, (long) legacyLevel(stack) + Math.max(0, nativeLevel));
    }

    /** True when native data is authoritative after any legacy key has been consumed. */
    public static boolean migrateLegacy(ItemStack stack) {
        // Null, empty or non-TimeUpgradable stacks and stacks without the legacy key have nothing
        // to migrate and count as already authoritative.
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof TimeUpgradable)
                || !stack.m_41782_() || !stack.m_41783_().m_128425_(LEVEL_TAG, 99)) {
            return true;
        }
        Holder<UpgradeOrbType> timeType = UpgradeTypeCache.CACHE.get(TIME_POWER);
        if (timeType == null) return false;
        try {
            CompoundTag tag = stack.m_41783_();
            // When both native and legacy records exist, migration continues only if they parse to
            // equal data, so choosing one loses nothing from the other.
            if (tag.m_128441_("irons_spellbooks:upgrade_data") && tag.m_128441_("ISBUpgrades")) {
                UpgradeData current = UpgradeData.CODEC.parse(NbtOps.f_128958_,
                        tag.m_128423_("irons_spellbooks:upgrade_data")).result().orElse(null);
                UpgradeData old = UpgradeData.LEGACY_CODEC.parse(NbtOps.f_128958_,
                        tag.m_128423_("ISBUpgrades")).result().orElse(null);
                if (current == null || old == null || !current.equals(old)) return false;
            }
            UpgradeData previous = UpgradeData.NONE;
            if (tag.m_128441_("irons_spellbooks:upgrade_data"))
                previous = UpgradeData.CODEC.parse(NbtOps.f_128958_,
                        tag.m_128423_("irons_spellbooks:upgrade_data")).result().orElse(null);
            else if (tag.m_128441_("ISBUpgrades"))
                previous = UpgradeData.LEGACY_CODEC.parse(NbtOps.f_128958_,
                        tag.m_128423_("ISBUpgrades")).result().orElse(null);
            // A failed parse or any null key, null count or negative count aborts instead of
            // copying bad entries into the new record.
            if (previous == null || previous.upgrades().entrySet().stream()
                    .anyMatch(e -> e.getKey() == null || e.getValue() == null || e.getValue() < 0))
                return false;
            var upgrades = new LinkedHashMap<>(previous.upgrades());
            // Native 1 plus legacy 2 stores 3. A total of zero adds no entry, and a sum past
            // Integer.MAX_VALUE aborts.
            long combined = (long) upgrades.getOrDefault(timeType, 0) + legacyLevel(stack);
            if (combined > Integer.MAX_VALUE) return false;
            if (combined > 0) upgrades.put(timeType, (int) combined);
            // Only when previous is still the NONE instance, meaning neither record existed, is a
            // slot computed from the item; otherwise the recorded slot is kept.
            String slot = previous == UpgradeData.NONE
                    ? UpgradeUtils.getRelevantEquipmentSlot(stack) : previous.upgradedSlot();
            Tag encoded = UpgradeData.CODEC.encodeStart(NbtOps.f_128958_,
                    new UpgradeData(upgrades, slot)).result().orElse(null);
            if (encoded == null) return false;

            // Finish every fallible parser before mutating the item stack.
            CompoundTag updated = tag.m_6426_();
            updated.m_128365_("irons_spellbooks:upgrade_data", encoded);
            updated.m_128473_("ISBUpgrades");
            updated.m_128473_(LEVEL_TAG);
            stack.m_41751_(updated); // One atomic commit: the ledger is never split.
            return true;
        } catch (RuntimeException malformedData) {
            return false;
        }
    }

    public static boolean canUpgrade(ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof TimeUpgradable)
                || !Utils.canBeUpgraded(stack)) return false;
        // Through NativeUpgradeDataMixin this call migrates first, so the legacy-key check below
        // rejects only stacks whose migration failed.
        UpgradeData upgrades = UpgradeData.getUpgradeData(stack);
        // Legacy data must be migrated before the API counts it against its
        // global limit; migration deliberately preserves existing power.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(LEVEL_TAG)) return false;
        return upgrades.getTotalUpgrades() < ServerConfigs.MAX_UPGRADES.get();
    }

    public static void appendTooltip(ItemStack stack, List<Component> tooltip) {
        // After a successful migration the legacy key is gone and oldLevel is 0, so the line
        // appears only for stacks that could not be migrated; the last argument is five per level,
        // 15 at level 3.
        migrateLegacy(stack);
        int oldLevel = legacyLevel(stack);
        if (oldLevel > 0) {
            tooltip.add(Component.m_237110_("tooltip.irons_chronomancy.time_upgrade",
                    oldLevel, MAX_LEVEL, oldLevel * 5));
        }
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        if (!event.getOutput().m_41619_() || !event.getRight().m_150930_(ModItems.TIME_UPGRADE_ORB.get())
                || !canUpgrade(event.getLeft())) return;

        Holder<UpgradeOrbType> type = UpgradeTypeCache.CACHE.get(TIME_POWER);
        // Do not silently destroy the orb when data or registry initialization
        // is not ready; the vanilla anvil rejects the result.
        if (type == null) return;

        // Let Iron's own upgrade data apply the upgrade.
        ItemStack output = event.getLeft().m_255036_(1);
        UpgradeData data = UpgradeData.getUpgradeData(output);
        data.addUpgrade(output, type, UpgradeUtils.getRelevantEquipmentSlot(output));

        // Honor deliberate renaming without erasing an existing name when the
        // rename field is untouched.
        String requestedName = event.getName();
        if (requestedName != null) {
            if (requestedName.isBlank()) output.m_41787_();
            else output.m_41714_(Component.m_237113_(requestedName));
        }
        event.setOutput(output);
        event.setMaterialCost(1);
        // Cost is 6 plus 6 per upgrade counted in data, so a count of 2 costs 18; material cost 1
        // takes a single orb from the right slot.
        event.setCost(6 + data.getTotalUpgrades() * 6);
    }

    /** Deterministic: the same base and purpose always give the same UUID. */
    public static UUID derivedUuid(UUID base, String purpose) {
        // Base and purpose are joined with a colon and hashed into a name-based UUID, so base B
        // with purpose "speed" always yields the UUID of the text B:speed.
        return UUID.nameUUIDFromBytes((base + ":" + purpose).getBytes(StandardCharsets.UTF_8));
    }
}
