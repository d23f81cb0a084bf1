// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.vehicle.Boat: a boat (an entity kind the mod checks for).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }
}
