// Stand-in for Minecraft 1.21.1 net.minecraft.world.damagesource.DamageTypes: keys of the vanilla damage types and their bootstrap.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    /**
     * Only these three of the vanilla damage types are defined here.
     */
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** The vanilla entries the built-in data pack provides. */
    static void bootstrap(Registry<DamageType> registry) {
        registry.register(GENERIC, new DamageType("generic", 0.0F));
        registry.register(MOB_ATTACK, new DamageType("mob", 0.1F));
        registry.register(PLAYER_ATTACK, new DamageType("player", 0.1F));
    }
}
