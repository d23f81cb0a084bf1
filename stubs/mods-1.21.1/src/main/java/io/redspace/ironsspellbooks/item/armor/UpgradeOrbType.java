// Stand-in for Iron's Spells 'n Spellbooks UpgradeOrbType: a data-driven upgrade (attribute bonus per upgrade, and its orb item).
package io.redspace.ironsspellbooks.item.armor;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;

public record UpgradeOrbType(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation,
        Holder<Item> containerItem) {
    public static final Codec<UpgradeOrbType> CODEC = Codec.of(type -> {
        JsonObject json = new JsonObject();
        json.addProperty("attribute", type.attribute.unwrapKey().orElseThrow().location().toString());
        json.addProperty("amount", type.amount);
        json.addProperty("operation", type.operation.name().toLowerCase(Locale.ROOT));
        json.addProperty("containerItem", type.containerItem.unwrapKey().orElseThrow().location().toString());
        return json;
    }, element -> {
        JsonObject json = element.getAsJsonObject();
        return new UpgradeOrbType(
                BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(json.get("attribute").getAsString())).orElseThrow(),
                json.get("amount").getAsDouble(),
                AttributeModifier.Operation.valueOf(json.get("operation").getAsString().toUpperCase(Locale.ROOT)),
                BuiltInRegistries.ITEM.getHolder(ResourceLocation.parse(json.get("containerItem").getAsString())).orElseThrow());
    });
}
