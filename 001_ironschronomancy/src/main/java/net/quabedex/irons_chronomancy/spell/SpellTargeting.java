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
	private static final double AIM_ASSIST = 0.35;
	private SpellTargeting() {}

	public static boolean acquire(Level level, LivingEntity caster, MagicData data, AbstractSpell spell, double range,
			Predicate<LivingEntity> filter, boolean allowSelf) {
		return acquire(level, caster, data, spell, range, filter, allowSelf, false);
	}

	/** Aims along the caster's look within range; blocks stop the aim unless throughWalls. With allowSelf the caster is the target when nothing valid is aimed at. */
	public static boolean acquire(Level level, LivingEntity caster, MagicData data, AbstractSpell spell, double range,
			Predicate<LivingEntity> filter, boolean allowSelf, boolean throughWalls) {
		Vec3 start = caster.m_146892_();
		Vec3 end = start.m_82549_(caster.m_20154_().m_82490_(range));
		if (!throughWalls)
			end = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).m_82450_();
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		for (LivingEntity candidate : level.m_6443_(LivingEntity.class, new AABB(start, end).m_82400_(1.0 + AIM_ASSIST),
				entity -> entity != caster && entity.m_6084_() && !entity.m_5833_())) {
			var hit = candidate.m_20191_().m_82400_(AIM_ASSIST).m_82371_(start, end);
			if (hit.isPresent() && filter.test(candidate) && start.m_82557_(hit.get()) < bestDistance) {
				bestDistance = start.m_82557_(hit.get());
				best = candidate;
			}
		}
		if (best == null && allowSelf && filter.test(caster)) best = caster;
		if (best == null) return false;
		data.setAdditionalCastData(new EntityTargetCastData(best));
		return true;
	}
}
