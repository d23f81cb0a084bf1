/*
 * Uncommon instant short-range blink with four levels. The pre-cast check searches for a
 * destination on the server and shows players a blocked message if none exists. onCast searches
 * again and hands the move to TemporalTeleport. If that call returns false but the caster did move
 * within the same level, the method resets fall distance and reports the relocation to
 * TimeStopManager. It then leaves an afterimage decoy at the start point and plays step visuals
 * and a sound. findDestination shortens the look ray to its loaded part and to the first solid
 * block. It then walks forward in small steps and keeps the farthest free spot that is at least
 * one block away.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.entity.ChronoAfterimageEntity;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.time.TemporalSafety;
import net.quabedex.irons_chronomancy.time.TemporalTeleport;
import net.quabedex.irons_chronomancy.time.TemporalVisuals;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

public final class ChronoStepSpell extends BaseTimeSpell {
    public ChronoStepSpell() {
        // Cooldown 8 s, mana 20 +3 per level, up to level 4.
        super("chrono_step", SpellRarity.UNCOMMON, 8, 20, 1, 0, CastType.INSTANT, 4, 3, 0);
    }

    /**
     * Grows by up to half again across the levels and is capped at 32. For example, with a
     * configured 8, level 4 gives 8·1.5 = 12 and level 2 gives 8·(1 + 0.5/3) ≈ 9.33.
     */
    public double stepDistance(int spellLevel) {
        return Math.min(32, SpellConfigParameters.stepDistance(this)
                * (1 + 0.5 * levelProgression(spellLevel)));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_chronomancy.range",
                        String.format(Locale.ROOT, "%.1f", stepDistance(spellLevel))),
                Component.translatable("ui.irons_chronomancy.decoy",
                        2,
                        2));
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        if (level instanceof ServerLevel serverLevel) {
            // The search runs before the cast so that a blocked step is refused up front.
            boolean valid = findDestination(serverLevel, caster, spellLevel) != null;
            if (!valid && caster instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable("message.irons_chronomancy.step_blocked")
                        .withStyle(ChatFormatting.RED), true);
            }
            return valid;
        }
        return false;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData magicData) {
        if (level instanceof ServerLevel serverLevel) {
            Vec3 origin = caster.position();
            // The destination is recomputed rather than reused, since the caster may have moved or
            // turned since the check.
            Vec3 destination = findDestination(serverLevel, caster, spellLevel);
            if (destination != null) {
                if (TemporalTeleport.handle(this, caster, destination)) {
                    // The teleport was handled elsewhere; no step effects here.
                } else if (caster.level() == serverLevel && caster.position().distanceToSqr(origin) > 1.0E-6) {
                    // Arrival is read back from the caster, so the effects use where it actually
                    // landed, which may differ from the computed destination.
                    Vec3 arrival = caster.position();
                    caster.resetFallDistance();
                    // Gives TimeStopManager the new position and current velocity after the
                    // relocation.
                    TimeStopManager.onTemporalRelocation(serverLevel, caster, caster.position(), caster.getDeltaMovement());
                    // The decoy is left at the origin, not at the arrival point.
                    ChronoAfterimageEntity.spawn(serverLevel, caster, origin, ChronoAfterimageEntity.DECOY_LIFETIME_TICKS);
                    TemporalVisuals.step(serverLevel, origin, arrival);
                    serverLevel.playSound(null, arrival.x, arrival.y, arrival.z,
                            ModSounds.CHRONO_STEP.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
                }
            }
        }
        super.onCast(level, spellLevel, caster, source, magicData);
    }

    private Vec3 findDestination(ServerLevel level, LivingEntity caster, int spellLevel) {
        Vec3 origin = caster.position();
        Vec3 direction = caster.getLookAngle().normalize();
        // On the ground and looking down with some horizontal component, the direction is
        // flattened so the step runs along the floor rather than into it. Looking straight down
        // keeps the downward direction.
        if (caster.onGround() && direction.y < 0 && direction.horizontalDistanceSqr() > 1.0E-6) {
            direction = new Vec3(direction.x, 0, direction.z).normalize();
        }

        double configured = stepDistance(spellLevel);
        Vec3 requestedEnd = caster.getEyePosition().add(direction.scale(configured));
        // The requested length is scaled by the fraction TemporalSafety reports for the loaded
        // part of the eye ray from the eye to the requested end.
        configured *= TemporalSafety.loadedTraceFraction(level, caster.getEyePosition(), requestedEnd);
        Vec3 eyeEnd = caster.getEyePosition().add(direction.scale(configured));
        // Distance from the eyes to the first block collider along the shortened ray; fluids do
        // not stop it.
        double clearDistance = caster.getEyePosition().distanceTo(level.clip(new ClipContext(
                caster.getEyePosition(), eyeEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster)).getLocation());
        double maximum = Math.min(configured, clearDistance);
        // Step size is 0.45 × hitbox width, clamped to 0.05–0.25. A 0.6-wide player gets 0.27,
        // which is clamped to 0.25.
        double increment = Math.max(0.05, Math.min(0.25, caster.getBbWidth() * 0.45));
        Vec3 destination = null;
        // The small epsilon lets a floating-point sum that lands on the maximum still be tested.
        for (double distance = increment; distance <= maximum + 1.0E-7; distance += increment) {
            // Candidates are measured from the feet position along the same direction, while the
            // limits came from the eye ray.
            Vec3 candidate = origin.add(direction.scale(distance));
            if (!TemporalSafety.canOccupy(level, caster, candidate)) {
                // Stopping at the first spot the caster cannot occupy keeps the step from passing
                // through an obstacle to a free spot beyond it.
                break;
            }
            // Keep the farthest clear point that is at least one block away.
            if (distance >= 1.0) {
                destination = candidate;
            }
        }
        // Null when no tested spot at 1 block or more is clear, for example when the maximum is
        // below 1.
        return destination;
    }
}
