/*
 * Declares item and entity-type tag keys under the mod's namespace, which other code checks for
 * time-focus items and for entities exempt from time stop or rewind.
 */
package net.quabedex.irons_chronomancy.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.quabedex.irons_chronomancy.IronsChronomancy;

public final class ModTags {
	/**
	 * Item tag built from the mod id path time_focus.
	 */
	public static final TagKey<Item> TIME_FOCUS = TagKey.m_203882_(Registries.f_256913_, IronsChronomancy.id("time_focus"));
	/**
	 * The next three are entity-type tags, so the exemptions they express are looked up per entity
	 * type rather than per individual entity.
	 */
	public static final TagKey<EntityType<?>> TIME_STOP_IMMUNE = TagKey.m_203882_(Registries.f_256939_, IronsChronomancy.id("time_stop_immune"));
	public static final TagKey<EntityType<?>> TIME_STOP_PROJECTILE_IMMUNE = TagKey.m_203882_(Registries.f_256939_, IronsChronomancy.id("time_stop_projectile_immune"));
	public static final TagKey<EntityType<?>> TIME_REWIND_IMMUNE = TagKey.m_203882_(Registries.f_256939_, IronsChronomancy.id("time_rewind_immune"));

	private ModTags() {
	}
}
