/*
 * Carries a wall id, a caster id, the touching entity and a position in final fields on a
 * cancellable NeoForge bus event, so listeners read them through getters and may cancel it.
 */
package net.quabedex.irons_chronomancy.time;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Cancellable event for an entity in contact with a temporal wall. */
public final class TemporalWallContactEvent extends Event implements ICancellableEvent {
    private final UUID wallId;
    private final UUID casterId;
    private final Entity entity;
    private final Vec3 position;

    /**
     * Arguments are stored as given, with no null checks or copying.
     */
    public TemporalWallContactEvent(UUID wallId, UUID casterId, Entity entity, Vec3 position) {
        this.wallId = wallId;
        this.casterId = casterId;
        this.entity = entity;
        this.position = position;
    }

    public UUID getWallId() { return wallId; }
    public UUID getCasterId() { return casterId; }
    public Entity getEntity() { return entity; }
    public Vec3 getPosition() { return position; }
}
