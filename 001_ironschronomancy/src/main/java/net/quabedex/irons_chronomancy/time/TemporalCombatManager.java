/*
 * Schedules delayed damage echoes on marked targets and caps each echo through Forge damage
 * events. markParadox stores one mark per caster-target pair in MARKS, keyed by dimension, with
 * its first echo due 20 ticks later. tick, given a level, fires each due echo through rupture
 * every 20 ticks until three have been issued, then drops the mark. rupture sets APPLYING_ECHO
 * around the damage call, so the three lowest-priority handlers clamp the amount to the echo's cap
 * and record the final event used to decide whether the echo landed. removeEntity, clearLevel and
 * clearAll discard marks.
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
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.spell.FriendlyTargeting;
import net.quabedex.irons_chronomancy.spell.ParadoxSpell;

@Mod.EventBusSubscriber(modid = "irons_chronomancy")
public final class TemporalCombatManager {
    public static final int PARADOX_ECHOES = 3;
    public static final int PARADOX_FIRST_ECHO_TICKS = 20;
    public static final int PARADOX_ECHO_INTERVAL_TICKS = 20;

    /**
     * A list is removed once it empties, so a missing entry means that dimension has no marks.
     */
    private static final Map<ResourceKey<Level>, List<ParadoxMark>> MARKS = new HashMap<>();
    // Echo currently being applied on this thread, so the damage events can cap it
    private static final ThreadLocal<EchoDamage> APPLYING_ECHO = new ThreadLocal<>();

    private TemporalCombatManager() {
    }

    public static boolean markParadox(ServerLevel level, LivingEntity caster, LivingEntity target, AbstractSpell spell,
                                      int spellLevel) {
        if (!FriendlyTargeting.canHarm(caster, target) || caster.m_9236_() != level) return false;
        // The cap is a share of the target's health limit at mark time: a limit of 20 and a
        // fraction of 0.1 give 2.0. A result that is not finite or not positive refuses the mark.
        float cap = (float) (target.m_21233_() * ParadoxSpell.fractionPerEcho(spellLevel));
        if (!Float.isFinite(cap) || cap <= 0.0F) return false;
        List<ParadoxMark> marks = MARKS.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
        // Only one mark is allowed per caster and target pair; the same target can still hold
        // marks from other casters.
        if (marks.stream().anyMatch(mark -> mark.casterId.equals(caster.m_20148_())
                && mark.targetId.equals(target.m_20148_()))) return false;
        long now = level.m_46467_();
        marks.add(new ParadoxMark(caster.m_20148_(), target.m_20148_(), spell, cap,
                ParadoxSpell.fractionPerEcho(spellLevel),
                now + PARADOX_FIRST_ECHO_TICKS));
        TemporalVisuals.paradoxMark(level, target, now);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.PARADOX_MARK.get(),
                SoundSource.PLAYERS, 0.9F, 1.0F);
        return true;
    }

    @Deprecated
    public static void markParadox(ServerLevel level, LivingEntity caster, LivingEntity target, AbstractSpell spell,
                                   float oldDamage, int oldDelay, int oldCount, int oldInterval,
                                   double oldRadius, double oldSplash) {
        // The old parameters are ignored, and the mark is made as for spell level 5.
        markParadox(level, caster, target, spell, 5);
    }

    public static void tick(ServerLevel level) {
        List<ParadoxMark> marks = MARKS.get(level.m_46472_());
        if (marks == null) return;
        long now = level.m_46467_();
        // Iterates over a copy because marks are removed during the loop. Any mark no longer in
        // the live list is skipped, so a mark dropped while an earlier echo was being applied does
        // not fire.
        for (ParadoxMark mark : new ArrayList<>(marks)) {
            if (!marks.contains(mark)) continue;
            Entity casterEntity = level.m_8791_(mark.casterId);
            Entity targetEntity = level.m_8791_(mark.targetId);
            // A caster or target that cannot be found in this level, or a target the caster may no
            // longer harm, ends the mark without further echoes.
            if (!(casterEntity instanceof LivingEntity caster) || !(targetEntity instanceof LivingEntity target)
                    || !FriendlyTargeting.canHarm(caster, target)) {
                marks.remove(mark);
                continue;
            }
            if (now < mark.nextEchoTick) {
                // Between echoes, the mark visuals refresh on every fourth game tick.
                if (now % 4L == 0L) TemporalVisuals.paradoxMark(level, target, now, mark.hitsLanded);
                continue;
            }

            rupture(level, caster, target, mark);
            // Every due echo counts toward the limit, whether it landed or not. A mark placed at
            // tick 100 echoes at 120, 140 and 160 and is then removed.
            if (++mark.echoesIssued == PARADOX_ECHOES) {
                marks.remove(mark);
            } else {
                mark.nextEchoTick += PARADOX_ECHO_INTERVAL_TICKS;
            }
        }
        // The two-argument remove drops the entry only if it still maps to this list.
        if (marks.isEmpty()) MARKS.remove(level.m_46472_(), marks);
    }

    private static void rupture(ServerLevel level, LivingEntity caster, LivingEntity target, ParadoxMark mark) {
        DamageSource source = mark.spell.getDamageSource(caster);
        // The cap is recomputed from the current health limit and can only shrink: a stored 2.0
        // with a limit that is now 10 and a fraction of 0.1 gives 1.0.
        float cap = Math.min(mark.damagePerEcho, (float) (target.m_21233_() * mark.fraction));
        // The previous value is kept and restored afterwards, so an echo nested inside this damage
        // call does not clear the outer one.
        EchoDamage previous = APPLYING_ECHO.get();
        EchoDamage echo = new EchoDamage(target, source, cap);
        float absorptionBefore = target.m_6103_();
        APPLYING_ECHO.set(echo);
        boolean accepted;
        try {
            accepted = DamageSources.applyDamage(target, cap, source);
        } finally {
            if (previous == null) APPLYING_ECHO.remove();
            else APPLYING_ECHO.set(previous);
        }

        // An echo counts as landed only if the damage call was accepted and either the final
        // damage event ran uncanceled with a positive finite amount or the m_6103_ value dropped.
        boolean healthHit = echo.finalEvent != null && !echo.finalEvent.isCanceled()
                && Float.isFinite(echo.finalEvent.getAmount()) && echo.finalEvent.getAmount() > 0.0F;
        boolean absorptionHit = target.m_6103_() < absorptionBefore;
        if (!accepted || !(healthHit || absorptionHit)) return;

        // hitsLanded is counted apart from echoesIssued and supplies the hit index for the
        // visuals.
        int hitIndex = ++mark.hitsLanded;
        TemporalVisuals.paradoxHit(level, target, hitIndex);
        TemporalVisuals.paradoxMark(level, target, level.m_46467_(), hitIndex);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.PARADOX_RUPTURE.get(),
                SoundSource.PLAYERS, 0.85F, 1.0F);
    }

    /**
     * Lowest priority lets these handlers see the amount after other listeners have changed it.
     * This handler matches the target only, not the damage source.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void capSpellDamage(io.redspace.ironsspellbooks.api.events.SpellDamageEvent event) {
        EchoDamage echo = APPLYING_ECHO.get();
        if (echo == null || event.getEntity() != echo.target || event.isCanceled()) return;
        event.setAmount(Math.min(event.getAmount(), echo.cap));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void capHurtDamage(LivingHurtEvent event) {
        EchoDamage echo = APPLYING_ECHO.get();
        if (echo == null || !echo.matches(event.getEntity(), event.getSource()) || event.isCanceled()) return;
        event.setAmount(Math.min(event.getAmount(), echo.cap));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void capFinalDamage(LivingDamageEvent event) {
        EchoDamage echo = APPLYING_ECHO.get();
        if (echo == null || !echo.matches(event.getEntity(), event.getSource()) || event.isCanceled()) return;
        event.setAmount(Math.min(event.getAmount(), echo.cap));
        // The event is kept so rupture can read its final amount and cancel state after
        // applyDamage returns.
        echo.finalEvent = event;
    }

    public static void removeEntity(ServerLevel level, UUID id) {
        List<ParadoxMark> marks = MARKS.get(level.m_46472_());
        if (marks == null) return;
        // Drops every mark in which the entity is either the caster or the target.
        marks.removeIf(mark -> mark.casterId.equals(id) || mark.targetId.equals(id));
        if (marks.isEmpty()) MARKS.remove(level.m_46472_(), marks);
    }

    public static boolean hasMark(ServerLevel level, UUID targetId) {
        List<ParadoxMark> marks = MARKS.get(level.m_46472_());
        return marks != null && marks.stream().anyMatch(mark -> mark.targetId.equals(targetId));
    }

    public static int markCount(ServerLevel level) {
        List<ParadoxMark> marks = MARKS.get(level.m_46472_());
        return marks == null ? 0 : marks.size();
    }

    public static void clearLevel(ServerLevel level) {
        MARKS.remove(level.m_46472_());
    }

    public static void clearAll() {
        MARKS.clear();
        // Only the calling thread's echo state is removed.
        APPLYING_ECHO.remove();
    }

    /**
     * nextEchoTick is the game time of the next due echo. echoesIssued counts fired echoes toward
     * PARADOX_ECHOES, and hitsLanded counts the echoes that landed.
     */
    private static final class ParadoxMark {
        private final UUID casterId;
        private final UUID targetId;
        private final AbstractSpell spell;
        /**
         * damagePerEcho is the cap fixed at mark time; fraction lets rupture recompute it against
         * the current health limit.
         */
        private final float damagePerEcho;
        private final double fraction;
        private long nextEchoTick;
        private int echoesIssued;
        private int hitsLanded;

        private ParadoxMark(UUID casterId, UUID targetId, AbstractSpell spell, float damagePerEcho, double fraction,
                            long nextEchoTick) {
            this.casterId = casterId;
            this.targetId = targetId;
            this.spell = spell;
            this.damagePerEcho = damagePerEcho;
            this.fraction = fraction;
            this.nextEchoTick = nextEchoTick;
        }
    }

    private static final class EchoDamage {
        private final LivingEntity target;
        private final DamageSource source;
        private final float cap;
        private net.minecraftforge.event.entity.living.LivingDamageEvent finalEvent;

        private EchoDamage(LivingEntity target, DamageSource source, float cap) {
            this.target = target;
            this.source = source;
            this.cap = cap;
        }

        private boolean matches(LivingEntity entity, DamageSource damage) {
            // Both are identity comparisons, so only the exact DamageSource object that rupture
            // passed will match.
            return target == entity && source == damage;
        }
    }
}
