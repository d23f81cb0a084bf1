// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.projectile.Snowball (SRG names): a thrown projectile (flies by its velocity, as Projectile does here).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Snowball extends Projectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }
}
