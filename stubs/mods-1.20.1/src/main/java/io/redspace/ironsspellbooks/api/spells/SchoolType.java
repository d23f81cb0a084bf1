// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SchoolType: a school of magic with its power/resist attributes, cast sound and damage type.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

public class SchoolType {
    private final ResourceLocation id;
    private final TagKey<Item> focus;
    private final Component displayName;
    private final Supplier<Attribute> powerAttribute;
    private final Supplier<Attribute> resistanceAttribute;
    private final Supplier<SoundEvent> defaultCastSound;
    private final ResourceKey<DamageType> damageType;

    public SchoolType(ResourceLocation id, TagKey<Item> focus, Component displayName, Supplier<Attribute> powerAttribute,
            Supplier<Attribute> resistanceAttribute, Supplier<SoundEvent> defaultCastSound, ResourceKey<DamageType> damageType) {
        this.id = id;
        this.focus = focus;
        this.displayName = displayName;
        this.powerAttribute = powerAttribute;
        this.resistanceAttribute = resistanceAttribute;
        this.defaultCastSound = defaultCastSound;
        this.damageType = damageType;
    }

    public ResourceLocation getId() {
        return id;
    }

    public TagKey<Item> getFocus() {
        return focus;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public SoundEvent getCastSound() {
        return defaultCastSound.get();
    }

    public ResourceKey<DamageType> getDamageType() {
        return damageType;
    }

    public double getPowerFor(LivingEntity entity) {
        return Utils.getAttributeValue(entity, powerAttribute.get());
    }

    public double getResistanceFor(LivingEntity entity) {
        return Utils.getAttributeValue(entity, resistanceAttribute.get());
    }
}
