package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;

public abstract class AbstractMinecart extends Entity {
}
