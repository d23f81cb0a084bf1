/*
 * Captures a living entity's position, view angles, health, air and, for players, food data at one
 * moment, and later puts the entity back into that state. capture builds the record. apply first
 * runs canApply, which checks the level, the dimension, the stored health and, through
 * safeDestination, the blocks at the stored position. It then hands the move to
 * TemporalTeleport.handle with a predicate that repeats the alive, health-limit and destination
 * checks for whatever position handle accepts. After the move, apply sets rotation and clears
 * motion, optionally restores health, air and food, then notifies TimeStopManager and plays the
 * rewind effects.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.registry.ModSounds;

public record TemporalAnchorSnapshot(TemporalHistoryManager.Snapshot body,
                              int food, float saturation, float exhaustion, int air) {
    public static TemporalAnchorSnapshot capture(ServerLevel level, LivingEntity target) {
        CompoundTag foodNbt = new CompoundTag();
        // Only players have food data; for other entities the tag stays empty, and apply writes
        // food back only for players.
        if (target instanceof Player player) player.m_36324_().m_38719_(foodNbt);
        return new TemporalAnchorSnapshot(
                new TemporalHistoryManager.Snapshot(level.m_46472_(), target.m_20182_(), Vec3.f_82478_,
                        target.m_146908_(), target.m_146909_(), target.m_21223_(), level.m_7654_().m_129921_()),
                foodNbt.m_128451_("foodLevel"), foodNbt.m_128457_("foodSaturationLevel"),
                foodNbt.m_128457_("foodExhaustionLevel"), target.m_20146_());
    }

    public static boolean safeDestination(ServerLevel level, LivingEntity target, Vec3 position, boolean rescue) {
        if (!TemporalSafety.canOccupy(level, target, position)) return false;
        // The hitbox is shifted by the gap between the destination and the current position, so
        // the scan covers the space the entity would fill there.
        AABB box = target.m_20191_().m_82383_(position.m_82546_(target.m_20182_()));
        // The lower bound reaches 0.05 below the feet so the block stood on is checked too. The
        // upper bound is pulled in by 1.0E-7 so an edge lying exactly on a block boundary does not
        // reach into the next block: a maximum x of 3.0 becomes 2.9999999 and ends in block 2.
        BlockPos minimum = BlockPos.m_274561_(box.f_82288_, box.f_82289_ - 0.05, box.f_82290_);
        BlockPos maximum = BlockPos.m_274561_(box.f_82291_ - 1.0E-7, box.f_82292_ - 1.0E-7, box.f_82293_ - 1.0E-7);
        for (BlockPos pos : BlockPos.m_121940_(minimum, maximum)) if (dangerous(level, pos)) return false;

        // Rescue destinations need solid ground within a few blocks below, unless the player can fly freely
        if (!rescue || (target instanceof Player player && player.m_150110_().f_35935_)) return true;
        // Scans the feet block and the two below it, top down. Passing the level's lower bound or
        // meeting a dangerous block fails, and the first block whose m_60783_ check against
        // Direction.UP holds passes. With air at y 64 and 63 and such a block at 62, the scan
        // passes at offset 2; if the first such block is at 61, it is out of reach and the result
        // is false.
        BlockPos feet = BlockPos.m_274446_(position);
        for (int offset = 0; offset <= 2; offset++) {
            BlockPos below = feet.m_6625_(offset);
            if (below.m_123342_() < level.m_141937_() || dangerous(level, below)) return false;
            if (level.m_8055_(below).m_60783_(level, below, Direction.UP)) return true;
        }
        return false;
    }

    /**
     * A block is dangerous if its fluid carries the tag, if it is one of the listed blocks, or if
     * it is a campfire whose f_51227_ property is true.
     */
    private static boolean dangerous(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60819_().m_205070_(FluidTags.f_13132_) || state.m_60713_(Blocks.f_152477_)
                || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_) || state.m_60713_(Blocks.f_50450_)
                || state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50070_) || state.m_60713_(Blocks.f_50685_)
                || state.m_60713_(Blocks.f_152499_)
                || (state.m_60734_() instanceof CampfireBlock && state.m_61143_(CampfireBlock.f_51227_));
    }

    /**
     * Rescue relaxes only the alive requirement and switches on the ground check in
     * safeDestination. The stored health and the target's health limit must both be finite and
     * above zero.
     */
    public boolean canApply(ServerLevel level, LivingEntity target, boolean rescue) {
        return !target.m_213877_() && target.m_9236_() == level && body.dimension().equals(level.m_46472_())
                && (target.m_6084_() || rescue) && Float.isFinite(body.health()) && body.health() > 0.0F
                && Float.isFinite(target.m_21233_()) && target.m_21233_() > 0.0F
                && safeDestination(level, target, body.position(), rescue);
    }

    public boolean apply(ServerLevel level, LivingEntity target, boolean restoreBody, boolean rescue, AbstractSpell spell) {
        if (!canApply(level, target, rescue)) return false;
        Vec3 from = target.m_20182_();
        // If handle returns true, apply reports false and skips the rest. The later steps read the
        // target's position after this call, so the relocation notice and effects use wherever the
        // target now stands.
        if (TemporalTeleport.handle(spell, target, body.position(),
                accepted -> (target.m_6084_() || rescue) && Float.isFinite(target.m_21233_()) && target.m_21233_() > 0.0F
                        && safeDestination(level, target, accepted, rescue))) return false;

        if (target instanceof ServerPlayer player) {
            // Players get their angles through f_8906_ with their current coordinates passed back,
            // so only the view changes here.
            player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), body.yRot(), body.xRot());
        } else {
            target.m_146922_(body.yRot());
            target.m_146926_(body.xRot());
        }
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        target.f_19864_ = true;

        if (restoreBody) {
            // Health is capped by the target's current limit: a stored 30 with a limit of 20
            // restores 20.
            target.m_21153_(Math.min(target.m_21233_(), body.health()));
            target.m_20095_();
            target.m_146917_(0);
            target.m_20301_(Math.max(0, Math.min(target.m_6062_(), air)));
            if (target instanceof Player player) {
                CompoundTag foodNbt = new CompoundTag();
                foodNbt.m_128405_("foodLevel", Math.max(0, Math.min(20, food)));
                // Saturation is bounded below by zero and above by the stored food value, so food
                // 6 with saturation 9.5 restores 6.
                foodNbt.m_128350_("foodSaturationLevel", Math.max(0.0F, Math.min(food, saturation)));
                foodNbt.m_128350_("foodExhaustionLevel", Math.max(0.0F, Math.min(40.0F, exhaustion)));
                foodNbt.m_128405_("foodTickTimer", 0);
                player.m_36324_().m_38715_(foodNbt);
            }
        }
        TimeStopManager.onTemporalRelocation(level, target, target.m_20182_(), Vec3.f_82478_);
        TemporalVisuals.rewind(level, from, target.m_20182_());
        // Restoring the body plays its own sound at 0.85 volume; a plain rewind uses 0.72.
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                restoreBody ? ModSounds.BODY_REWIND.get() : ModSounds.TARGET_REWIND.get(), SoundSource.PLAYERS,
                restoreBody ? 0.85F : 0.72F, 1.0F);
        return true;
    }
}
