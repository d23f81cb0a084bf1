/*
 * Performs a spell teleport by posting the spell teleport event, which may cancel or retarget it.
 * The result must then pass TemporalSafety.canOccupy and a caller-supplied predicate, and the move
 * runs inside TemporalSimulation.relocate. A per-thread count per entity UUID marks entities that
 * are mid-teleport, so isActive reports them during event handlers and relocation. Returns false
 * only when the entity ends up at the adjusted destination in the same level and has not been
 * removed; every rejection returns true.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.events.SpellTeleportEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/** Runs spell teleports through the spell teleport event and the temporal safety checks. */
public final class TemporalTeleport {
    // Per-thread count of teleports in progress for each entity.
    private static final ThreadLocal<Map<UUID, Integer>> ACTIVE =
            ThreadLocal.withInitial(HashMap::new);

    private TemporalTeleport() {}

    public static boolean handle(AbstractSpell spell, Entity entity, Vec3 requested) {
        // This overload accepts every destination the event produces.
        return handle(spell, entity, requested, destination -> true);
    }

    public static boolean handle(
            AbstractSpell spell,
            Entity entity,
            Vec3 requested,
            Predicate<Vec3> independentLegalDestination) {
        // Client-side or already removed entities return true without posting the event or
        // touching the counter.
        if (!(entity.m_9236_() instanceof ServerLevel level) || entity.m_213877_()) return true;

        Map<UUID, Integer> active = ACTIVE.get();
        // The count rises before the event is posted, so handlers and nested calls for the same
        // entity see isActive as true. Nesting stacks, e.g. to 2.
        active.merge(entity.m_20148_(), 1, Integer::sum);
        try {
            SpellTeleportEvent event = new SpellTeleportEvent(
                    spell, entity, requested.f_82479_, requested.f_82480_, requested.f_82481_);
            MinecraftForge.EVENT_BUS.post(event);
            // Handlers may cancel, move the entity to another level or remove it, and any of these
            // ends the call without a move.
            if (event.isCanceled() || entity.m_9236_() != level || entity.m_213877_()) {
                return true;
            }

            Vec3 adjusted =
                    new Vec3(event.getTargetX(), event.getTargetY(), event.getTargetZ());
            // The destination chosen by the event must be free and accepted by the caller.
            if (!TemporalSafety.canOccupy(level, entity, adjusted)
                    || !independentLegalDestination.test(adjusted)) {
                return true;
            }

            TemporalSimulation.relocate(() ->
                    entity.m_6021_(adjusted.f_82479_, adjusted.f_82480_, adjusted.f_82481_));
            // 1e-8 is the squared distance, so "at the destination" means within 1e-4 blocks of
            // it.
            return entity.m_213877_() || entity.m_9236_() != level
                    || entity.m_20182_().m_82557_(adjusted) > 1.0E-8;
        } finally {
            // The count is decremented in finally, so an exception still releases it. A missing
            // entry defaults so that it is removed.
            int depth = active.getOrDefault(entity.m_20148_(), 1) - 1;
            if (depth <= 0) active.remove(entity.m_20148_());
            else active.put(entity.m_20148_(), depth);
            if (active.isEmpty()) ACTIVE.remove();
        }
    }

    /**
     * The thread-local get creates a map when none exists, and removing it when empty avoids
     * leaving that map on the thread.
     */
    public static boolean isActive(Entity entity) {
        Map<UUID, Integer> active = ACTIVE.get();
        boolean present = active.containsKey(entity.m_20148_());
        if (active.isEmpty()) {
            ACTIVE.remove();
        }
        return present;
    }
}
