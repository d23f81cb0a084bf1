// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.npc.AbstractVillager: a villager or trader (a mob kind the mod checks for).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends Mob {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }
}
