/*
 * Declares one item tag key and three entity-type tag keys, each built from the mod's namespaced
 * id; which items or entities belong to each tag comes from loaded tag data, not from this code.
 */
package net.quabedex.irons_chronomancy.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.quabedex.irons_chronomancy.IronsChronomancy;

public final class ModTags {
    /**
     * Keyed to the item registry, so it matches items only.
     */
    public static final TagKey<Item> TIME_FOCUS = TagKey.create(
            Registries.ITEM,
            IronsChronomancy.id("time_focus"));
    /**
     * This and the next two keys use the entity-type registry, so checks run against an entity's
     * type.
     */
    public static final TagKey<EntityType<?>> TIME_STOP_IMMUNE = TagKey.create(
            Registries.ENTITY_TYPE,
            IronsChronomancy.id("time_stop_immune"));
    public static final TagKey<EntityType<?>> TIME_STOP_PROJECTILE_IMMUNE = TagKey.create(
            Registries.ENTITY_TYPE,
            IronsChronomancy.id("time_stop_projectile_immune"));
    public static final TagKey<EntityType<?>> TIME_REWIND_IMMUNE = TagKey.create(
            Registries.ENTITY_TYPE,
            IronsChronomancy.id("time_rewind_immune"));

    /**
     * The private constructor keeps the class a holder of constants.
     */
    private ModTags() {
    }
}
