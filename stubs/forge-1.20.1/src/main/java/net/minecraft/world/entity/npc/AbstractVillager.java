package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Mob;

public abstract class AbstractVillager extends Mob {
}
