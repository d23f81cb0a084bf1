package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.spells.ICastData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Entity handle kept by UUID between cast start and cast completion. */
public final class EntityTargetCastData implements ICastData {
    private final UUID targetId;

    public EntityTargetCastData(LivingEntity target) {
        targetId = target.m_20148_();
    }

    /** Looks the target up again; returns null if it is gone or dead. */
    public @Nullable LivingEntity resolve(ServerLevel level) {
        Entity entity = level.m_8791_(targetId);
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    @Override
    public void reset() {
        // Nothing to clear; the target id is immutable.
    }
}
