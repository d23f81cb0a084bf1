/*
 * Picks a target by testing a segment from the caster's eyes, cut at the first block unless
 * throughWalls, against each nearby living entity's widened box. The entity hit nearest the eyes
 * wins, and allowSelf can fall back to the caster. Only a chosen target is written to the
 * MagicData, and the return value says whether one was.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Picks the living entity a caster aims at and stores it as the cast's target. */
public final class SpellTargeting {
    /**
     * Widens each candidate's box by 0.35 blocks per side, so a look passing just beside an entity
     * still hits it.
     */
    private static final double AIM_ASSIST = 0.35;

    private SpellTargeting() {}

    public static boolean acquire(Level level, LivingEntity caster, MagicData magicData, AbstractSpell spell,
            double range, Predicate<LivingEntity> filter, boolean allowSelf) {
        return acquire(level, caster, magicData, spell, range, filter, allowSelf, false);
    }

    /**
     * Aims along the caster's look within range; blocks stop the aim unless throughWalls.
     * With allowSelf the caster itself is the target when nothing valid is aimed at.
     */
    public static boolean acquire(Level level, LivingEntity caster, MagicData magicData, AbstractSpell spell,
            double range, Predicate<LivingEntity> filter, boolean allowSelf, boolean throughWalls) {
        Vec3 start = caster.getEyePosition();
        Vec3 end = start.add(caster.getLookAngle().scale(range));
        if (!throughWalls) {
            // A miss returns the segment's end, so the full range is kept when nothing is in the
            // way; a wall 8 blocks off on a 20-block cast cuts the segment to 8.
            end = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))
                    .getLocation();
        }
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Coarse query box around the whole segment; the extra margin keeps every entity whose
        // widened box could touch the segment.
        AABB sweep = new AABB(start, end).inflate(1.0 + AIM_ASSIST);
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, sweep,
                entity -> entity != caster && entity.isAlive() && !entity.isSpectator())) {
            var hit = candidate.getBoundingBox().inflate(AIM_ASSIST).clip(start, end);
            if (hit.isPresent() && filter.test(candidate)) {
                // Squared distance to the entry point; only a strictly closer hit replaces the
                // best, so ties keep the earlier candidate.
                double distance = start.distanceToSqr(hit.get());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = candidate;
                }
            }
        }
        // The sweep excludes the caster, so it can be chosen only through this fallback, which
        // still applies the filter.
        if (best == null && allowSelf && filter.test(caster)) {
            best = caster;
        }
        if (best == null) {
            return false;
        }
        magicData.setAdditionalCastData(new EntityTargetCastData(best));
        return true;
    }
}
