/*
 * Schedules delayed Paradox echoes. markParadox stores one mark per caster and target pair in each
 * dimension, fixing the per-echo damage as the target's max health times the spell level's
 * fraction, with the first echo due 20 game ticks later. tick, called for each server level, drops
 * marks whose entities are gone or may no longer be harmed, and fires rupture when an echo is due,
 * repeating every 20 ticks up to three echoes. rupture publishes a thread-local EchoDamage while
 * dealing spell damage, so the three lowest-priority handlers clamp spell, incoming and final
 * damage to that cap for that hit only.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.spell.FriendlyTargeting;
import net.quabedex.irons_chronomancy.spell.ParadoxSpell;

@EventBusSubscriber(modid = "irons_chronomancy")
public final class TemporalCombatManager {
    public static final int PARADOX_ECHOES = 3;
    public static final int PARADOX_FIRST_ECHO_TICKS = 20;
    public static final int PARADOX_ECHO_INTERVAL_TICKS = 20;
    private static final Map<ResourceKey<Level>, List<ParadoxMark>> MARKS =
            new HashMap<>();
    private static final ThreadLocal<EchoDamage> APPLYING_ECHO =
            new ThreadLocal<>();

    private TemporalCombatManager() {
    }

    public static boolean markParadox(ServerLevel level, LivingEntity caster,
                                      LivingEntity target,
                                      AbstractSpell parentSpell,
                                      int parentSpellLevel) {
        if (!FriendlyTargeting.canHarm(caster, target)
                || caster.level() != level) return false;
        // Example: a target with 40 max health and a fraction of 0.1 gives a cap of 4 damage per
        // echo.
        float cap = (float) (target.getMaxHealth()
                * ParadoxSpell.fractionPerEcho(parentSpellLevel));
        // A NaN, infinite, zero or negative cap adds no mark and returns false.
        if (!Float.isFinite(cap) || cap <= 0f) return false;
        List<ParadoxMark> levelMarks = MARKS.computeIfAbsent(level.dimension(),
                ignored -> new ArrayList<>());
        // A second mark for the same caster and target pair is refused. The same caster may still
        // mark other targets, and other casters may mark this one.
        if (levelMarks.stream().anyMatch(mark -> mark.casterId.equals(caster.getUUID())
                && mark.targetId.equals(target.getUUID()))) return false;
        long now = level.getGameTime();
        levelMarks.add(new ParadoxMark(caster.getUUID(), target.getUUID(),
                parentSpell, cap, ParadoxSpell.fractionPerEcho(parentSpellLevel),
                now + PARADOX_FIRST_ECHO_TICKS));
        TemporalVisuals.paradoxMark(level, target, now);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                ModSounds.PARADOX_MARK.get(), SoundSource.PLAYERS, .9f, 1f);
        return true;
    }

    /** Ignores the legacy tuning arguments and marks at spell level 5. */
    @Deprecated
    public static void markParadox(ServerLevel level, LivingEntity caster,
                                   LivingEntity target, AbstractSpell parentSpell,
                                   float ignoredDamagePerEchoServer,
                                   int ignoredFirstDelayTicks,
                                   int ignoredEchoCount,
                                   int ignoredEchoIntervalTicks,
                                   double ignoredRadius,
                                   double ignoredSplashMultiplier) {
        // The boolean result of the main overload is discarded.
        markParadox(level, caster, target, parentSpell, 5);
    }

    public static void tick(ServerLevel level) {
        List<ParadoxMark> marks = MARKS.get(level.dimension());
        if (marks == null) return;
        long now = level.getGameTime();
        // The loop walks a copy because dealing damage can run other handlers that change the live
        // list. The contains check skips marks removed in the meantime.
        for (ParadoxMark mark : new ArrayList<>(marks)) {
            if (!marks.contains(mark)) continue;
            Entity caster = level.getEntity(mark.casterId);
            Entity target = level.getEntity(mark.targetId);
            if (!(caster instanceof LivingEntity attacker)
                    || !(target instanceof LivingEntity victim)
                    || !FriendlyTargeting.canHarm(attacker, victim)) {
                marks.remove(mark);
                continue;
            }
            // Until the echo is due, the mark visual is refreshed every 4 game ticks.
            if (now < mark.nextEchoTick) {
                if (now % 4 == 0) {
                    TemporalVisuals.paradoxMark(level, victim, now,
                            mark.hitsLanded);
                }
                continue;
            }
            rupture(level, attacker, victim, mark);
            mark.echoesIssued++;
            // Example: a mark made at tick 100 echoes at 120, 140 and 160, then is removed.
            if (mark.echoesIssued >= PARADOX_ECHOES) {
                marks.remove(mark);
            } else {
                mark.nextEchoTick += PARADOX_ECHO_INTERVAL_TICKS;
            }
        }
        // The two-argument remove drops the entry only if the dimension still maps to this same
        // list.
        if (marks.isEmpty()) MARKS.remove(level.dimension(), marks);
    }

    private static void rupture(ServerLevel level, LivingEntity caster,
                                LivingEntity target, ParadoxMark mark) {
        DamageSource source = mark.spell.getDamageSource(caster);
        float requested = mark.damagePerEcho;
        // The cap is recomputed from current max health, so an echo can shrink but never grow.
        // Example: marked at 40 max health with fraction 0.1 gives 4; if max health is now 20 the
        // echo deals 2.
        float targetCap = (float) (target.getMaxHealth() * mark.fraction);
        float safeDamage = Math.min(requested, targetCap);
        // The outer echo is saved so that a nested rupture on the same thread restores it
        // afterwards.
        EchoDamage previous = APPLYING_ECHO.get();
        EchoDamage echo = new EchoDamage(target, source, safeDamage);
        float absorptionBefore = target.getAbsorptionAmount();
        APPLYING_ECHO.set(echo);
        boolean applied;
        try {
            applied = DamageSources.applyDamage(target, safeDamage, source);
        } finally {
            // The finally block restores the thread-local even if applying damage throws, so later
            // unrelated damage is never clamped.
            if (previous == null) APPLYING_ECHO.remove();
            else APPLYING_ECHO.set(previous);
        }
        // finalEvent is set only if capFinalDamage saw the matching event, so a hit stopped before
        // that stage leaves it null.
        boolean damageAfterMitigation =
                echo.finalEvent != null
                        && Float.isFinite(echo.finalEvent.getNewDamage())
                        && echo.finalEvent.getNewDamage() > 0f;
        // A hit whose damage went into absorption still counts through this check.
        boolean consumedAbsorption =
                target.getAbsorptionAmount() < absorptionBefore;
        if (applied && (damageAfterMitigation || consumedAbsorption)) {
            int hit = ++mark.hitsLanded;
            TemporalVisuals.paradoxHit(level, target, hit);
            TemporalVisuals.paradoxMark(level, target, level.getGameTime(), hit);
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    ModSounds.PARADOX_RUPTURE.get(), SoundSource.PLAYERS,
                    .85f, 1f);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void capSpellDamage(SpellDamageEvent event) {
        EchoDamage echo = APPLYING_ECHO.get();
        // Spell damage is matched on target identity alone, not on the damage source.
        if (echo == null || event.getEntity() != echo.target
                || event.isCanceled()) return;
        event.setAmount(Math.min(event.getAmount(), echo.cap));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void capHurtDamage(LivingIncomingDamageEvent event) {
        EchoDamage echo = APPLYING_ECHO.get();
        // matches compares by reference, so only the exact DamageSource object built in rupture is
        // capped.
        if (echo == null || !echo.matches(event.getEntity(), event.getSource())
                || event.isCanceled()) return;
        event.setAmount(Math.min(event.getAmount(), echo.cap));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void capFinalDamage(LivingDamageEvent.Pre event) {
        EchoDamage echo = APPLYING_ECHO.get();
        if (echo == null || !echo.matches(event.getEntity(), event.getSource()))
            return;
        event.setNewDamage(Math.min(event.getNewDamage(), echo.cap));
        // The event is kept so rupture can read the final damage after all handlers have run.
        echo.finalEvent = event;
    }

    public static void removeEntity(ServerLevel level, UUID id) {
        List<ParadoxMark> worldMarks = MARKS.get(level.dimension());
        if (worldMarks == null) return;
        // Every mark in which the id is either the caster or the target is dropped.
        worldMarks.removeIf(m -> m.casterId.equals(id) || m.targetId.equals(id));
        if (worldMarks.isEmpty()) MARKS.remove(level.dimension(), worldMarks);
    }

    public static boolean hasMark(ServerLevel level, UUID targetId) {
        List<ParadoxMark> worldMarks = MARKS.get(level.dimension());
        return worldMarks != null
                && worldMarks.stream().anyMatch(m -> m.targetId.equals(targetId));
    }

    public static int markCount(ServerLevel level) {
        List<ParadoxMark> worldMarks = MARKS.get(level.dimension());
        return worldMarks == null ? 0 : worldMarks.size();
    }

    public static void clearLevel(ServerLevel level) {
        MARKS.remove(level.dimension());
    }

    public static void clearAll() {
        MARKS.clear();
        // Only the calling thread's echo is cleared.
        APPLYING_ECHO.remove();
    }

    private static final class EchoDamage {
        private final LivingEntity target;
        private final DamageSource source;
        private final float cap;
        private LivingDamageEvent.Pre finalEvent;

        private EchoDamage(LivingEntity target, DamageSource source, float cap) {
            this.target = target;
            this.source = source;
            this.cap = cap;
        }

        private boolean matches(LivingEntity entity, DamageSource damage) {
            return this.target == entity && this.source == damage;
        }
    }

    private static final class ParadoxMark {
        private final UUID casterId;
        private final UUID targetId;
        private final AbstractSpell spell;
        /**
         * The damage cap fixed when the mark was made. rupture clamps it again by the current max
         * health.
         */
        private final float damagePerEcho;
        private final double fraction;
        private long nextEchoTick;
        /**
         * Counts echoes fired, whether or not they hurt. It ends the mark at three.
         */
        private int echoesIssued;
        /**
         * Counts only echoes that reduced damage or absorption. The count is passed to the
         * visuals.
         */
        private int hitsLanded;

        private ParadoxMark(UUID casterId, UUID targetId,
                            AbstractSpell spell, float damagePerEcho,
                            double fraction, long nextEchoTick) {
            this.casterId = casterId;
            this.targetId = targetId;
            this.spell = spell;
            this.damagePerEcho = damagePerEcho;
            this.fraction = fraction;
            this.nextEchoTick = nextEchoTick;
        }
    }
}
