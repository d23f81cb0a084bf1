/*
 * Records an entity's position, facing, health, hunger and air as an anchor, and later moves the
 * entity back to it, optionally restoring its body. capture reads the live state, and hunger
 * values travel through the player's food save-data tag in both directions. apply first calls
 * canApply, which checks the entity and the stored values and runs safeDestination on the stored
 * position. It then passes the move to TemporalTeleport.handle with a predicate that rechecks
 * safety at whatever position is accepted. After the move it clears motion, may restore body
 * stats, and notifies time-stop handling, visuals and sound.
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

public record TemporalAnchorSnapshot(
        TemporalHistoryManager.Snapshot body,
        int food,
        float saturation,
        float exhaustion,
        int air
) {
    /**
     * Non-players leave the tag empty, so their food, saturation and exhaustion read back as 0.
     * The body snapshot stores zero velocity and the server tick count as its time.
     */
    public static TemporalAnchorSnapshot capture(ServerLevel level,
                                                 LivingEntity entity) {
        CompoundTag nutrition = new CompoundTag();
        if (entity instanceof Player player)
            player.getFoodData().addAdditionalSaveData(nutrition);
        return new TemporalAnchorSnapshot(
                new TemporalHistoryManager.Snapshot(
                        level.dimension(), entity.position(), Vec3.ZERO,
                        entity.getYRot(), entity.getXRot(), entity.getHealth(),
                        level.getServer().getTickCount()),
                nutrition.getInt("foodLevel"),
                nutrition.getFloat("foodSaturationLevel"),
                nutrition.getFloat("foodExhaustionLevel"),
                entity.getAirSupply());
    }

    public static boolean safeDestination(ServerLevel level,
                                          LivingEntity entity,
                                          Vec3 destination,
                                          boolean requireDescendantFoundation) {
        if (!TemporalSafety.canOccupy(level, entity, destination)) return false;
        // The entity's box is shifted by the offset to the destination. The lower corner drops
        // 0.05 so the block under the feet is checked. The upper corner is reduced by 1e-7 so that
        // a box ending exactly on a boundary, such as maxX 5.0, yields cell 4 rather than 5.
        AABB bounds = entity.getBoundingBox()
                .move(destination.subtract(entity.position()));
        BlockPos min = BlockPos.containing(
                bounds.minX, bounds.minY - 0.05, bounds.minZ);
        BlockPos max = BlockPos.containing(bounds.maxX - 1e-7,
                bounds.maxY - 1e-7, bounds.maxZ - 1e-7);
        for (BlockPos cell : BlockPos.betweenClosed(min, max)) {
            if (dangerous(level, cell)) return false;
        }
        // Footing is demanded only when the flag is set and the entity is not a flying player.
        boolean requireFoundation = requireDescendantFoundation
                && !(entity instanceof Player player
                && player.getAbilities().flying);
        if (!requireFoundation) return true;
        BlockPos feet = BlockPos.containing(destination);
        // Scans the feet cell and the two cells below it, and the first sturdy upward face wins.
        // For example, with feet at y 64, air at 64 and 63 and stone at 62, the result is true.
        // Three air cells, a dangerous cell, or a cell below the build floor give false.
        for (int depth = 0; depth <= 2; depth++) {
            BlockPos cell = feet.below(depth);
            if (cell.getY() < level.getMinBuildHeight()
                    || dangerous(level, cell)) return false;
            if (level.getBlockState(cell)
                    .isFaceSturdy(level, cell, Direction.UP)) return true;
        }
        return false;
    }

    private static boolean dangerous(ServerLevel level, BlockPos cell) {
        BlockState state = level.getBlockState(cell);
        // Because && binds tighter than ||, the LIT test applies only to campfire blocks.
        return state.getFluidState().is(FluidTags.LAVA)
                || state.is(Blocks.LAVA_CAULDRON)
                || state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.CACTUS)
                || state.is(Blocks.WITHER_ROSE)
                || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.POWDER_SNOW)
                || state.getBlock() instanceof CampfireBlock
                && state.getValue(CampfireBlock.LIT);
    }

    public boolean canApply(ServerLevel level, LivingEntity entity,
                            boolean allowDeadEntity) {
        // allowDeadEntity also serves as requireDescendantFoundation, so rewinds that may target
        // dead entities also require solid footing. The stored health must be finite and positive,
        // or the later setHealth could not restore a living body.
        return !entity.isRemoved()
                && entity.level() == level
                && body.dimension().equals(level.dimension())
                && (entity.isAlive() || allowDeadEntity)
                && Float.isFinite(body.health()) && body.health() > 0f
                && Float.isFinite(entity.getMaxHealth())
                && entity.getMaxHealth() > 0f
                && safeDestination(level, entity, body.position(),
                allowDeadEntity);
    }

    public boolean apply(ServerLevel level, LivingEntity entity,
                         boolean restoreBody, boolean allowDeadEntity,
                         AbstractSpell source) {
        if (!canApply(level, entity, allowDeadEntity)) return false;
        Vec3 origin = entity.position();
        // The accepted position may differ from body.position, so safety is checked again there. A
        // true result from handle makes apply return false before any rotation or stat change.
        if (TemporalTeleport.handle(source, entity, body.position(), accepted ->
                (entity.isAlive() || allowDeadEntity)
                        && Float.isFinite(entity.getMaxHealth())
                        && entity.getMaxHealth() > 0f
                        && safeDestination(level, entity, accepted,
                        allowDeadEntity)))
            return false;
        if (entity instanceof ServerPlayer player) {
            // Players get their facing through a connection teleport at their current coordinates,
            // so the client receives it. Other entities have it set directly.
            player.connection.teleport(player.getX(), player.getY(),
                    player.getZ(), body.yRot(), body.xRot());
        } else {
            entity.setYRot(body.yRot());
            entity.setXRot(body.xRot());
        }
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0f;
        // Flags the entity so the zeroed velocity reaches clients.
        entity.hurtMarked = true;
        if (restoreBody) {
            entity.setHealth(Math.min(entity.getMaxHealth(), body.health()));
            entity.clearFire();
            entity.setTicksFrozen(0);
            entity.setAirSupply(Math.max(0, Math.min(
                    entity.getMaxAirSupply(), air)));
            if (entity instanceof Player player) {
                CompoundTag nutrition = new CompoundTag();
                nutrition.putInt("foodLevel", Math.max(0, Math.min(20, food)));
                // Saturation is capped by the stored food value, so food 6 with saturation 9.5
                // restores 6. Exhaustion is clamped to 0 to 40, and the tick timer restarts.
                nutrition.putFloat("foodSaturationLevel", Math.max(0f,
                        Math.min(food, saturation)));
                nutrition.putFloat("foodExhaustionLevel"
                        , Math.max(0f, Math.min(40f, exhaustion)));
                nutrition.putInt("foodTickTimer", 0);
                player.getFoodData().readAdditionalSaveData(nutrition);
            }
        }
        // Reports the final position with zero velocity. origin was captured before the move, so
        // the rewind visual spans the old and new positions.
        TimeStopManager.onTemporalRelocation(level, entity, entity.position(),
                Vec3.ZERO);
        TemporalVisuals.rewind(level, origin, entity.position());
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                restoreBody ? ModSounds.BODY_REWIND.get()
                        : ModSounds.TARGET_REWIND.get(), SoundSource.PLAYERS,
                restoreBody ? .85f : .72f, 1f);
        return true;
    }
}
