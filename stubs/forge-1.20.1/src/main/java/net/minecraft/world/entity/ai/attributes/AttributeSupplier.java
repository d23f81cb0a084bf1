// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.attributes.AttributeSupplier (SRG names): the default attributes of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    private AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    public static Builder m_22244_() {
        return new Builder();
    }

    public double m_22245_(Attribute attribute) {
        // An absent attribute throws NullPointerException here, while Minecraft throws
        // IllegalArgumentException.
        return instances.get(attribute).m_22135_();
    }

    AttributeInstance createInstance(Attribute attribute) {
        AttributeInstance template = instances.get(attribute);
        if (template == null) {
            return null;
        }
        AttributeInstance instance = new AttributeInstance(attribute);
        // Only the base value is copied; Minecraft also copies the template's modifiers.
        instance.m_22100_(template.m_22115_());
        return instance;
    }

    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier supplier) {
            builder.putAll(supplier.instances);
        }

        public Builder m_22266_(Attribute attribute) {
            return m_22268_(attribute, attribute.m_22082_());
        }

        public Builder m_22268_(Attribute attribute, double baseValue) {
            AttributeInstance instance = new AttributeInstance(attribute);
            instance.m_22100_(baseValue);
            builder.put(attribute, instance);
            return this;
        }

        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(builder);
        }
    }
}
