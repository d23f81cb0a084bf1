// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.DamageSources (SRG names): the level's factory of common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.m_175515_(Registries.f_268580_);
    }

    public DamageSource m_269264_() {
        // Builds a new source on each call, while Minecraft returns one cached generic instance.
        return new DamageSource(damageTypes.m_246971_(DamageTypes.f_268724_));
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(damageTypes.m_246971_(DamageTypes.f_268464_), mob);
    }
}
