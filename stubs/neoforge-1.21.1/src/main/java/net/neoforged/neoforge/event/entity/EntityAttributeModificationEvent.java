// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent: mods add attributes to existing entity types' defaults.
package net.neoforged.neoforge.event.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> entityAttributes;

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> entityAttributes) {
        this.entityAttributes = entityAttributes;
    }

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute, double value) {
        // A type with no builder in the map throws a NullPointerException here, while NeoForge
        // starts a new builder for it.
        entityAttributes.get(entityType).add(attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        entityAttributes.get(entityType).add(attribute);
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return List.copyOf(entityAttributes.keySet());
    }
}
