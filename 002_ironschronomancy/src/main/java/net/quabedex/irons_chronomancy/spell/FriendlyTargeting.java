/*
 * Decides whether one living entity may support or harm another by resolving each to a root owner
 * through summoner and owner links, then comparing those roots by UUID and team alliance.
 * isFriendly and canHarm both reject invalid entities and pairs in different levels first, then
 * reason about the roots. validSupportCompletion layers a distance and line-of-sight check on top
 * of isFriendly. The class keeps no state, so every call walks the owner chains again.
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

/** Conservative ally gates shared by restoration/acceleration spells. */
public final class FriendlyTargeting {
    private FriendlyTargeting() {}

    public static boolean isFriendly(LivingEntity caster, LivingEntity target) {
        // Nulls, dead, removed or spectating entities, and pairs in different levels are never
        // friendly.
        if (!valid(caster) || !valid(target) || caster.level() != target.level()) return false;
        // Self-support is accepted before root owners are resolved, so even a caster whose own
        // chain cannot be resolved may still target itself.
        if (caster == target) return true;
        Entity casterOwner = rootOwner(caster);
        Entity targetOwner = rootOwner(target);
        // A null root means the chain broke: an unresolved summoner, an owner UUID with no loaded
        // owner, a loop, or more than 16 links. Such entities are nobody's ally.
        if (casterOwner == null || targetOwner == null) return false;
        // Hostility overrides allegiance. For example, a teammate's mob whose current target roots
        // to the caster's side is refused, even though its owner is allied.
        if (target instanceof Mob mob && mob.getTarget() != null && sameAllegiance(rootOwner(mob.getTarget()), casterOwner)) return false;
        if (target instanceof NeutralMob neutral && neutral.isAngryAt(caster)) return false;
        if (sameAllegiance(casterOwner, targetOwner)) return true;
        // An unowned animal, villager or allay is an ally only when it is not already
        // fighting. Owned or summoned targets must share the caster's allegiance.
        return targetOwner == target
                && !(target instanceof OwnableEntity)
                && !(target instanceof IMagicSummon)
                && !(target instanceof Player)
                && !(target instanceof Enemy)
                && !(target instanceof NeutralMob)
                && !(target instanceof Mob mob && mob.getTarget() != null)
                && (target instanceof Animal
                || target instanceof AbstractVillager
                || target instanceof Allay);
    }

    /**
     * Re-checks the friendly predicate together with range and line of sight
     * at cast completion. The caster itself always passes the range checks.
     */
    public static boolean validSupportCompletion(LivingEntity caster, LivingEntity target, double range) {
        // Squared distances avoid a square root: range 8 accepts distanceToSqr up to 64. A NaN,
        // infinite or negative range rejects every target except the caster itself.
        return isFriendly(caster, target)
                && (target == caster
                || (Double.isFinite(range) && range >= 0.0
                && caster.distanceToSqr(target) <= range * range
                && caster.hasLineOfSight(target)));
    }

    /** Whether the caster may harm the target, based on ownership, teams, PvP and friendly fire. */
    public static boolean canHarm(LivingEntity caster, LivingEntity target) {
        // Unlike isFriendly, the caster can never harm itself.
        if (!valid(caster) || !valid(target) || caster == target || caster.level() != target.level()) return false;
        Entity attackerOwner = rootOwner(caster);
        Entity victimOwner = rootOwner(target);
        // Shared roots, allied teams or an unresolved root all block harm.
        if (attackerOwner == null || victimOwner == null || sameAllegiance(attackerOwner, victimOwner)) return false;
        // Player rules apply whenever both roots are players, so one player's summon attacking
        // another player's summon is also gated by canHarmPlayer and the server PvP setting.
        if (attackerOwner instanceof Player attacker && victimOwner instanceof Player victim) {
            if (!attacker.canHarmPlayer(victim)) return false;
            // Player-on-player harm also follows the server PvP setting.
            if (caster.level() instanceof ServerLevel level
                    && !level.getServer().isPvpAllowed()) return false;
        }
        // The final check uses the direct entities rather than their roots, so the Iron's
        // Spellbooks friendly-fire rule can still veto.
        return !DamageSources.isFriendlyFireBetween(caster, target);
    }

    private static boolean valid(LivingEntity entity) {
        // Entities must be alive and in the world, and spectators are excluded.
        return entity != null && entity.isAlive() && !entity.isRemoved() && !entity.isSpectator();
    }

    /**
     * A UUID match covers the same entity. Team alliance is asked only of the first entity's team,
     * so when the first has no team only a UUID match counts.
     */
    private static boolean sameAllegiance(Entity first, Entity second) {
        return first != null && second != null
                && (first.getUUID().equals(second.getUUID())
                || first.getTeam() != null && first.getTeam().isAlliedTo(second.getTeam()));
    }

    /**
     * Follows summoner links for magic summons and owner links for ownable entities. The walk
     * stops at the first entity of neither kind and returns it, so any other entity is its own
     * root.
     */
    public static Entity rootOwner(Entity entity) {
        // Revisiting a UUID means the links loop, and a loop has no root.
        Set<UUID> seen = new HashSet<>();
        // The walk stops after 16 links and falls through to return null.
        for (int depth = 0; entity != null && depth < 16; depth++) {
            if (!seen.add(entity.getUUID())) return null;
            Entity owner;
            if (entity instanceof IMagicSummon summon) {
                owner = summon.getSummoner();
                // A summon whose summoner cannot be resolved has no root owner.
                if (owner == null) return null;
            } else if (entity instanceof OwnableEntity ownable) {
                owner = ownable.getOwner();
                // An ownable entity with no owner UUID is unowned and is its own root. One that
                // has a UUID but no resolvable owner yields null.
                if (owner == null) return ownable.getOwnerUUID() == null ? entity : null;
            } else return entity;
            if (owner == null) return entity;
            entity = owner;
        }
        return null;
    }
}
