// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 UpgradeOrbType: a data-driven upgrade (attribute bonus per upgrade, and its orb item).
package io.redspace.ironsspellbooks.item.armor;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;

public record UpgradeOrbType(Attribute attribute, double amount, AttributeModifier.Operation operation, Item containerItem) {
    public static final Codec<UpgradeOrbType> CODEC = Codec.of(type -> {
        JsonObject json = new JsonObject();
        json.addProperty("attribute", BuiltInRegistries.f_256951_.m_7981_(type.attribute).toString());
        json.addProperty("amount", type.amount);
        json.addProperty("operation", type.operation.name().toLowerCase(Locale.ROOT));
        json.addProperty("containerItem", BuiltInRegistries.f_257033_.m_7981_(type.containerItem).toString());
        return json;
    }, element -> {
        JsonObject json = element.getAsJsonObject();
        return new UpgradeOrbType(
                BuiltInRegistries.f_256951_.m_7745_(new ResourceLocation(json.get("attribute").getAsString())),
                json.get("amount").getAsDouble(),
                AttributeModifier.Operation.valueOf(json.get("operation").getAsString().toUpperCase(Locale.ROOT)),
                BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(json.get("containerItem").getAsString())));
    });
}
