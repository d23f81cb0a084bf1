// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.NeutralMob (SRG names): a mob that gets angry at a remembered target.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    UUID m_6120_();

    default boolean m_21674_(LivingEntity entity) {
        return entity.m_20148_().equals(m_6120_());
    }
}
