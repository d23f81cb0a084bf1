// Stand-in for Iron's Spells 'n Spellbooks MobEffectRegistry: the Angel Wings effect (its wings replace capes).
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public final class MobEffectRegistry {
    public static final Holder<MobEffect> ANGEL_WINGS = Holder.direct(new MobEffect());

    private MobEffectRegistry() {
    }
}
