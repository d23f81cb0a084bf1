// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.animal.allay.Allay: the allay (a mob kind the mod checks for).
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Allay extends Mob {
    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }
}
