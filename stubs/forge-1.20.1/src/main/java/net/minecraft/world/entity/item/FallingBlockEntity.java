// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.item.FallingBlockEntity: a falling block (an entity kind the mod checks for).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FallingBlockEntity extends Entity {
    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }
}
