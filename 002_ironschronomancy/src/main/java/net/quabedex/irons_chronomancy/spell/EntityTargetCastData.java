/*
 * Cast data that keeps a target's UUID and looks it up again in a server level.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.spells.ICastData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EntityTargetCastData implements ICastData {
    private final UUID targetId;

    public EntityTargetCastData(LivingEntity target) {
        this.targetId = target.getUUID();
    }

    @Nullable
    public LivingEntity resolve(ServerLevel level) {
        Entity entity = level.getEntity(this.targetId);
        // Yields null if no entity has that UUID, it isn't living, or it's dead.
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    /**
     * There is nothing to clear here, because the UUID is final.
     */
    @Override
    public void reset() {
    }
}
