// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.attributes.Attributes (SRG names): the vanilla attributes.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class Attributes {
    public static final Attribute f_22284_ = register("armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = register("armor_toughness", 0.0, 0.0, 20.0);
    public static final Attribute f_22281_ = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22282_ = register("attack_knockback", 0.0, 0.0, 5.0);
    public static final Attribute f_22283_ = register("attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute f_22277_ = register("follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = register("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22276_ = register("max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22279_ = register("movement_speed", 0.7, 0.0, 1024.0);

    private static Attribute register(String name, double defaultValue, double min, double max) {
        // Every attribute is marked syncable here, whereas Minecraft leaves some unsynced, such as
        // attack damage and follow range.
        Attribute attribute = new RangedAttribute("attribute.name.generic." + name, defaultValue, min, max).m_22084_(true);
        return Registry.m_122961_(BuiltInRegistries.f_256951_, "generic." + name, attribute);
    }
}
