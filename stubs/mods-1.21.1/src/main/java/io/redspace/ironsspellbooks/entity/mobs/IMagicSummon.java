// Stand-in for Iron's Spells 'n Spellbooks IMagicSummon: a summoned creature that knows its summoner.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.LivingEntity;

public interface IMagicSummon {
    LivingEntity getSummoner();
}
