package net.quabedex.irons_chronomancy.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.quabedex.irons_chronomancy.IronsChronomancy;

/** Damage type keys — data-driven at {@code data/.../damage_type}. */
public final class ModDamageTypes {

    /** The school's own damage. */
    public static final ResourceKey<DamageType> TIME_MAGIC =
            ResourceKey.m_135785_(Registries.f_268580_, IronsChronomancy.id("time_magic"));

    /** Damage from time debt. */
    public static final ResourceKey<DamageType> TIME_DEBT =
            ResourceKey.m_135785_(Registries.f_268580_, IronsChronomancy.id("time_debt"));

    private ModDamageTypes() {
    }
}
