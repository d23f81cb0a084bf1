// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 IMagicSummon: a summoned creature that knows its summoner.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.LivingEntity;

public interface IMagicSummon {
    LivingEntity getSummoner();
}
