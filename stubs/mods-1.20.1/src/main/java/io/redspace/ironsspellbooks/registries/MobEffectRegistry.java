// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 MobEffectRegistry: the Angel Wings effect (its wings replace capes).
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class MobEffectRegistry {
    private static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.f_256929_, "irons_spellbooks");

    public static final RegistryObject<MobEffect> ANGEL_WINGS = MOB_EFFECTS.register("angel_wings", MobEffect::new);

    public static void register(IEventBus modBus) {
        MOB_EFFECTS.register(modBus);
    }
}
