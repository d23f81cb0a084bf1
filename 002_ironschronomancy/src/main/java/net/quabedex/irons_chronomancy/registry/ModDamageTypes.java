/*
 * Holds resource keys for two damage types in the mod namespace. Only keys are created here, so
 * the damage types themselves must be defined in data for lookups by these keys to succeed.
 */
package net.quabedex.irons_chronomancy.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.quabedex.irons_chronomancy.IronsChronomancy;

public final class ModDamageTypes
{
    /**
     * Passed to the time school in ModSchools as its damage type.
     */
    public static final ResourceKey<DamageType> TIME_MAGIC = ResourceKey.create(
        Registries.DAMAGE_TYPE,
        IronsChronomancy.id("time_magic")
    );

    public static final ResourceKey<DamageType> TIME_DEBT = ResourceKey.create(
        Registries.DAMAGE_TYPE,
        IronsChronomancy.id("time_debt")
    );

    private ModDamageTypes()
    {
    }
}
