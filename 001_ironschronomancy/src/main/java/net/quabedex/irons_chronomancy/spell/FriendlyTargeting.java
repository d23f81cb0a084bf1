/*
 * Decides whether one living entity may support or harm another on the server by tracing each side
 * to a root owner through summoner and owner links, then comparing those roots by UUID or team.
 * isFriendly gates support spells, validSupportCompletion repeats it when the effect lands and
 * adds range and sight checks, and canHarm gates offensive effects with extra player-versus-player
 * rules. A null root means the chain could not be resolved, and both gates then refuse. The class
 * holds no state.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

/** Shared server-side targeting predicates used by support and offensive spells. */
public final class FriendlyTargeting {
    private FriendlyTargeting() {
    }

    /**
     * A valid caster always counts as friendly to itself. The checks run in a fixed order: a mob
     * whose m_5448_ result shares the caster's allegiance, or a neutral mob for which
     * m_21674_(caster) holds, is refused even when it shares the caster's owner. These tests must
     * therefore stay ahead of the allegiance test.
     */
    public static boolean isFriendly(LivingEntity caster, LivingEntity target) {
        if (!valid(caster) || !valid(target) || caster.m_9236_() != target.m_9236_()) {
            return false;
        }
        if (caster == target) {
            return true;
        }

        Entity casterOwner = rootOwner(caster);
        Entity targetOwner = rootOwner(target);
        if (casterOwner == null || targetOwner == null) {
            return false;
        }
        if (target instanceof Mob mob && mob.m_5448_() != null
                && sameAllegiance(rootOwner(mob.m_5448_()), casterOwner)) {
            return false;
        }
        if (target instanceof NeutralMob neutral && neutral.m_21674_(caster)) {
            return false;
        }
        if (sameAllegiance(casterOwner, targetOwner)) {
            return true;
        }
        // After the allegiance test, only an entity that is its own root and is an Animal,
        // villager or Allay counts as friendly. Owned, summoned, player, enemy and neutral targets
        // are refused, so an Animal that is also a NeutralMob never qualifies.
        if (targetOwner != target || target instanceof OwnableEntity
                || target instanceof IMagicSummon || target instanceof Player
                || target instanceof Enemy || target instanceof NeutralMob) {
            return false;
        }
        if (target instanceof Mob mob && mob.m_5448_() != null) {
            return false;
        }
        return target instanceof Animal || target instanceof AbstractVillager || target instanceof Allay;
    }

    /**
     * Revalidates a support target when the effect is applied: it must still be
     * friendly and, unless it is the caster, within range and in line of sight.
     */
    public static boolean validSupportCompletion(
            LivingEntity caster, LivingEntity target, double range) {
        // The caster skips the range and m_142582_ checks. For any other target, squared distance
        // is compared with range squared, so a range of 8 allows m_20280_ up to 64, and a NaN,
        // infinite or negative range fails.
        return isFriendly(caster, target)
                && (target == caster || Double.isFinite(range) && range >= 0.0
                && caster.m_20280_(target) <= range * range
                && caster.m_142582_(target));
    }

    /** Offensive gate for harmful or disruptive temporal effects. */
    public static boolean canHarm(LivingEntity caster, LivingEntity target) {
        if (!valid(caster) || !valid(target) || caster == target || caster.m_9236_() != target.m_9236_()) {
            return false;
        }
        Entity attackerOwner = rootOwner(caster);
        Entity victimOwner = rootOwner(target);
        if (attackerOwner == null || victimOwner == null || sameAllegiance(attackerOwner, victimOwner)) {
            return false;
        }
        // When both roots are players, the attacker's m_7099_ check must pass and, on a
        // ServerLevel, the server's m_129799_ must be true.
        if (attackerOwner instanceof Player attacker && victimOwner instanceof Player victim) {
            if (!attacker.m_7099_(victim)) {
                return false;
            }
            if (caster.m_9236_() instanceof ServerLevel level && !level.m_7654_().m_129799_()) {
                return false;
            }
        }
        return !DamageSources.isFriendlyFireBetween(caster, target);
    }

    private static boolean valid(LivingEntity entity) {
        return entity != null && entity.m_6084_() && !entity.m_213877_() && !entity.m_5833_();
    }

    /**
     * Only the first entity's team is consulted through m_83536_, so a first entity with no team
     * matches only by UUID.
     */
    private static boolean sameAllegiance(Entity first, Entity second) {
        return first != null && second != null && (first.m_20148_().equals(second.m_20148_())
                || first.m_5647_() != null && first.m_5647_().m_83536_(second.m_5647_()));
    }

    public static Entity rootOwner(Entity start) {
        Entity entity = start;
        Set<UUID> visited = new HashSet<>();
        // Walks at most 16 owner links and returns null on a repeated UUID or when the limit is
        // reached. For example, a summon whose summoner is a player resolves in two steps to that
        // player.
        for (int depth = 0; entity != null && depth < 16; depth++) {
            if (!visited.add(entity.m_20148_())) {
                return null;
            }
            Entity owner;
            // A summon is tested before OwnableEntity, so an entity that is both follows its
            // summoner, and a missing summoner gives null.
            if (entity instanceof IMagicSummon summon) {
                owner = summon.getSummoner();
                if (owner == null) {
                    return null;
                }
            } else if (entity instanceof OwnableEntity ownable) {
                owner = ownable.m_269323_();
                if (owner == null) {
                    // Without an owner id the entity is its own root.
                    // An owner id whose entity is not loaded is unknown, not neutral.
                    return ownable.m_21805_() == null ? entity : null;
                }
            } else {
                return entity;
            }
            entity = owner;
        }
        return null;
    }
}
