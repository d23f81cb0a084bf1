// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.attributes.AttributeSupplier: the default attributes of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    private AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    public static Builder builder() {
        return new Builder();
    }

    public double getValue(Holder<Attribute> attribute) {
        // An attribute absent from the supplier throws NullPointerException here, where vanilla
        // throws IllegalArgumentException naming it.
        return instances.get(attribute.value()).getValue();
    }

    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        AttributeInstance template = instances.get(attribute.value());
        if (template == null) {
            return null;
        }
        // Only the base value is copied; vanilla also copies the template's modifiers.
        AttributeInstance instance = new AttributeInstance(template.getAttribute());
        instance.setBaseValue(template.getBaseValue());
        return instance;
    }

    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier supplier) {
            builder.putAll(supplier.instances);
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            AttributeInstance instance = new AttributeInstance(attribute);
            instance.setBaseValue(baseValue);
            builder.put(attribute.value(), instance);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(builder);
        }
    }
}
