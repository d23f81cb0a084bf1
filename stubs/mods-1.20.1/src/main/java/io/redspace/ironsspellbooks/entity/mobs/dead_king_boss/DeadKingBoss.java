// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 DeadKingBoss: the Dead King boss mob (a plain hostile mob here).
package io.redspace.ironsspellbooks.entity.mobs.dead_king_boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class DeadKingBoss extends Mob implements Enemy {
    public DeadKingBoss(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
