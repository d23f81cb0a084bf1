// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.DamageTypes (SRG names): keys of the vanilla damage types and their bootstrap.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268724_ = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("generic"));
    ResourceKey<DamageType> f_268464_ = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("mob_attack"));

    // The vanilla entries the built-in data pack provides
    static void bootstrap(Registry<DamageType> registry) {
        Registry.m_194579_(registry, f_268724_, new DamageType("generic", 0.0F));
        Registry.m_194579_(registry, f_268464_, new DamageType("mob", 0.1F));
    }
}
