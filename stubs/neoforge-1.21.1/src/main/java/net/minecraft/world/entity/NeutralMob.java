// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.NeutralMob: a mob that gets angry at a remembered target.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    UUID getPersistentAngerTarget();

    default boolean isAngryAt(LivingEntity entity) {
        return entity.getUUID().equals(getPersistentAngerTarget());
    }
}
