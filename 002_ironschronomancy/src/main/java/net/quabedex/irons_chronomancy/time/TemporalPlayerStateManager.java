/*
 * Tracks two kinds of per-player state in static maps keyed by player UUID: a time debt and a list
 * of position anchors. Once a debt is opened, half of each hit that would reach health is held
 * back for the first 30 seconds. Seventy percent of the held-back total is then charged back as
 * time-debt damage in six installments, one every five seconds. Debt progress is mirrored into the
 * player's persistent NBT, so it can be rebuilt after reloads, logins and respawn clones, and
 * death clears it. Anchors live only in memory and allow teleports within the same dimension.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.quabedex.irons_chronomancy.registry.ModDamageTypes;
import net.quabedex.irons_chronomancy.registry.ModSounds;

@EventBusSubscriber(modid = "irons_chronomancy")
public final class TemporalPlayerStateManager {

    /**
     * Ticks assume 20 per second, so borrowing lasts 600 ticks. The six installments fall at
     * elapsed 700, 800, …, 1200, and the last one lands exactly on DEBT_TOTAL_TICKS.
     */
    public static final int DEBT_COLLECT_TICKS = 30 * 20;
    public static final int DEBT_TOTAL_TICKS = 60 * 20;
    public static final int DEBT_INTERVAL_TICKS = 5 * 20;
    public static final int DEBT_INSTALLMENTS = 6;
    public static final double DEBT_REPAY_FRACTION = 0.7;
    public static final String DEBT_TAG = "irons_chronomancy:time_debt_v2";

    /**
     * In-memory cache of active debts; debt() refills it lazily from NBT, so an entry can be
     * missing while a saved debt still exists.
     */
    private static final Map<UUID, TimeDebt> DEBTS = new HashMap<>();
    /**
     * Anchors are never written to NBT; they vanish on removePlayer or clearAll.
     */
    private static final Map<UUID, AnchorState> ANCHORS = new HashMap<>();

    /** Debt damage currently being applied, so it is not split into new debt. */
    private static final ThreadLocal<DebtApplication> APPLYING_DEBT = new ThreadLocal<>();

    private TemporalPlayerStateManager() {}

    /**
     * Looking a debt up can restore it from NBT into DEBTS as a side effect.
     */
    public static boolean hasDebt(ServerPlayer player) {
        return debt(player) != null;
    }

    /** Opens a 30-second borrowing window. */
    public static boolean startDebt(ServerPlayer player) {
        // Only one debt at a time; a second call while one is running returns false without
        // resetting the window.
        if (!player.isAlive() || hasDebt(player)) return false;
        TimeDebt debt = new TimeDebt(clock(player));
        DEBTS.put(player.getUUID(), debt);
        save(player, debt);
        player.displayClientMessage(Component.translatable("message.irons_chronomancy.debt_open")
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    /**
     * Ignores every tuning argument and uses the fixed constants.
     */
    @Deprecated
    public static boolean startDebt(ServerPlayer player, int windowTicks, int delayTicks,
                                    double firstFraction, double repayFraction) {
        return startDebt(player);
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public static void prepareCutBack(ServerPlayer player, AbstractSpell spell,
                                      int durationTicks, int rewindTicks,
                                      double healthFraction, double manaFraction) {}

    /**
     * Always returns false.
     */
    @Deprecated
    public static boolean interceptDamage(ServerPlayer player, float amount) {
        return false;
    }

    /**
     * LOWEST priority means the split sees damage after other handlers have adjusted it. Example:
     * 10 damage with 4 absorption leaves 6 for health; 3 is applied now (event set to 7) and 3 is
     * parked as pending.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void splitFinalDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Skips the repayment damage itself so that debt installments never create further debt.
        if (isApplyingDebt(player, event.getSource())) return;

        float amount = event.getNewDamage();
        if (!Float.isFinite(amount) || amount <= 0) return;
        TimeDebt debt = debt(player);
        if (debt == null) return;
        long age = elapsed(player, debt);
        // Hits after the 30-second borrowing window pass through unchanged.
        if (age >= DEBT_COLLECT_TICKS) return;

        // Do not defer more than the final damage that would otherwise reach hearts; absorption itself is preserved.
        float absorption = Math.min(amount, player.getAbsorptionAmount());
        float toHealth = Math.max(0.0F, amount - absorption);
        if (toHealth <= 0.0F) return;

        float immediate = toHealth * 0.5F;
        event.setNewDamage(absorption + immediate);
        // The event is kept so settlePending can read the damage that was finally applied, after
        // any later changes to this event.
        debt.pending.add(new PendingDamage(event, absorption + immediate, (double) toHealth - immediate));
    }

    /**
     * True only inside applyDebtDamage's hurt call, and only for that same entity and the
     * time-debt damage type.
     */
    public static boolean isCurrentDebtRepayment(LivingEntity entity, DamageSource source) {
        DebtApplication application = APPLYING_DEBT.get();
        return application != null
                && application.player == entity
                && source.is(ModDamageTypes.TIME_DEBT);
    }

    private static boolean isApplyingDebt(ServerPlayer player, DamageSource source) {
        DebtApplication application = APPLYING_DEBT.get();
        // Any TIME_DEBT source is excluded, even outside applyDebtDamage; other sources are
        // excluded only if they are the exact object being applied.
        if (source.is(ModDamageTypes.TIME_DEBT)) return true;
        return application != null && application.matches(player, source);
    }

    /**
     * Folds pending splits into accumulated. Example: immediate stored as 7 with 3 deferred, final
     * damage 3.5, so deferred becomes 3 × 3.5 / 7 = 1.5. The list is emptied so no split is
     * counted twice.
     */
    private static void settlePending(TimeDebt debt) {
        for (PendingDamage pending : debt.pending) {
            float finalImmediate = pending.event.getNewDamage();
            if (!Float.isFinite(finalImmediate) || finalImmediate < 0) continue;
            if (finalImmediate <= 0) continue; // cancelled damage adds no debt

            // Scale the deferred portion when the immediate damage was changed after the split.
            double deferred;
            if (finalImmediate == pending.immediate) deferred = pending.deferred;
            else deferred = pending.immediate > 0
                    ? pending.deferred * finalImmediate / pending.immediate : 0.0;
            debt.accumulated += deferred;
        }
        debt.pending.clear();
    }

    /**
     * Called once per level, so each player is ticked only through the level it is in.
     */
    public static void tick(ServerLevel level) {
        for (ServerPlayer player : level.players()) tickPlayer(player);
    }

    public static void tickPlayer(ServerPlayer player) {
        TimeDebt debt = debt(player);
        if (debt == null) return;
        if (!player.isAlive()) {
            // Death ends the debt.
            removePlayer(player, false);
            return;
        }
        // Pending damage is folded in before any timing check, so accumulated is current even
        // during the hold below.
        settlePending(debt);
        // Hold period: after onLogin or onClone, started + minimumElapsed equals the clock plus
        // 60, so nothing advances for 60 ticks apart from saving.
        if (player.server.overworld().getGameTime() < debt.started + debt.minimumElapsed) {
            save(player, debt);
            return;
        }
        long elapsed = elapsed(player, debt);
        if (player.isChangingDimension()) {
            // Freeze the debt clock while the player changes dimension.
            debt.minimumElapsed = Math.min(elapsed, Math.max(0, debt.lastElapsed));
            debt.started = clock(player) - debt.minimumElapsed;
            save(player, debt);
            return;
        }
        // lastElapsed makes the sound fire only on the tick that crosses from borrowing into
        // repaying.
        if (debt.lastElapsed < DEBT_COLLECT_TICKS && elapsed >= DEBT_COLLECT_TICKS) {
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.DEBT_REPAYMENT.get(), SoundSource.PLAYERS, 0.75F, 1.0F);
        }
        debt.lastElapsed = elapsed;

        long gameTime = clock(player);
        // Visual and message cadence uses absolute game time, so every active debt pulses on the
        // same ticks.
        if (gameTime % 10 == 0) {
            if (elapsed < DEBT_COLLECT_TICKS) {
                TemporalVisuals.debtBorrowing(player.serverLevel(), player, gameTime);
            } else {
                TemporalVisuals.debtRepayment(player.serverLevel(), player, gameTime);
            }
        }
        if (gameTime % 20 == 0) {
            boolean collecting = elapsed < DEBT_COLLECT_TICKS;
            // Rounds up to whole seconds: at elapsed 581 the borrowing display shows (19 + 19) /
            // 20 = 1, and at 0 it shows 30.
            long secondsLeft = Math.max(0,
                    (((collecting ? DEBT_COLLECT_TICKS : DEBT_TOTAL_TICKS) - elapsed) + 19L) / 20L);
            double owed = collecting ? debt.accumulated
                    : Math.max(0.0, debt.accumulated * DEBT_REPAY_FRACTION - debt.scheduled);
            player.displayClientMessage(Component.translatable(
                    collecting ? "message.irons_chronomancy.debt_borrowing"
                            : "message.irons_chronomancy.debt_repaying",
                    secondsLeft, String.format(Locale.ROOT, "%.1f", owed)), true);
        }

        // A while loop, because a restored or frozen debt can jump several intervals at once and
        // each missed installment is charged in turn.
        while (debt.installments < DEBT_INSTALLMENTS
                && elapsed >= DEBT_COLLECT_TICKS + (debt.installments + 1L) * DEBT_INTERVAL_TICKS) {
            float amount = installment(debt.accumulated, debt.scheduled, debt.installments);
            // Record and save the installment before applying its damage.
            debt.scheduled += amount;
            debt.installments++;
            // Saving first means a crash or reload during the hurt call cannot charge this
            // installment again.
            save(player, debt);
            applyDebtDamage(player, amount);
            // The hurt call can kill the player or replace the debt entry, so further installments
            // stop there.
            if (!player.isAlive() || DEBTS.get(player.getUUID()) != debt) {
                break;
            }
        }

        if (debt.installments >= DEBT_INSTALLMENTS) {
            // The two-argument remove only drops the entry if it is still this same debt object.
            DEBTS.remove(player.getUUID(), debt);
            player.getPersistentData().remove(DEBT_TAG);
        } else if (DEBTS.get(player.getUUID()) == debt) {
            save(player, debt);
        }
    }

    /**
     * Splits 70% of accumulated into even sixths, capped by what is still unscheduled; the last
     * index takes the whole remainder. Example: accumulated 12 gives a total of 8.4 and 1.4 per
     * installment. Throws on a non-finite or negative ledger or an index outside 0..5.
     */
    public static float installment(double accumulated, double alreadyScheduled, int index) {
        if (!Double.isFinite(accumulated) || accumulated < 0.0
                || !Double.isFinite(alreadyScheduled)
                || index < 0 || index >= DEBT_INSTALLMENTS) {
            throw new IllegalArgumentException("Invalid debt ledger");
        }
        double total = accumulated * DEBT_REPAY_FRACTION;
        double remaining = Math.max(0.0, total - alreadyScheduled);
        double installment = index == DEBT_INSTALLMENTS - 1
                ? remaining : Math.min(remaining, total / DEBT_INSTALLMENTS);
        // Clamping before the cast keeps a huge ledger from becoming float infinity.
        return (float) Math.min(installment, Float.MAX_VALUE);
    }

    private static void applyDebtDamage(ServerPlayer player, float amount) {
        if (amount <= 0 || !player.isAlive()) return;
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.DEBT_TICK.get(), SoundSource.PLAYERS, 0.6F, 1.0F);
        Registry<net.minecraft.world.damagesource.DamageType> damageTypes = player.serverLevel().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE);
        // The source is resolved from the level's damage-type registry each time; getHolderOrThrow
        // throws if TIME_DEBT is not registered.
        DamageSource source = new DamageSource(damageTypes.getHolderOrThrow(ModDamageTypes.TIME_DEBT));
        // The previous value is restored afterwards, so nested debt applications leave the outer
        // marker in place.
        DebtApplication previous = APPLYING_DEBT.get();
        APPLYING_DEBT.set(new DebtApplication(player, source));
        try {
            player.hurt(source, amount);
        } finally {
            if (previous == null) APPLYING_DEBT.remove();
            else APPLYING_DEBT.set(previous);
        }
    }

    /**
     * All debts use overworld time, so a player's clock does not depend on which dimension they
     * are in.
     */
    private static long clock(ServerPlayer player) {
        return player.server.overworld().getGameTime();
    }

    private static long elapsed(ServerPlayer player, TimeDebt debt) {
        // minimumElapsed acts as a floor that restored or frozen progress cannot fall below.
        return Math.max(debt.minimumElapsed, clock(player) - debt.started);
    }

    private static TimeDebt debt(ServerPlayer player) {
        TimeDebt current = DEBTS.get(player.getUUID());
        if (current != null) return current;
        if (!player.getPersistentData().contains(DEBT_TAG)) return null;
        CompoundTag tag = player.getPersistentData().getCompound(DEBT_TAG);
        // Restored progress resumes from the saved checkpoint; downtime is not counted.
        TimeDebt restored = new TimeDebt(clock(player) - Math.max(0, Math.min(DEBT_TOTAL_TICKS, tag.getLong("Elapsed"))));
        restored.minimumElapsed = Math.max(0, Math.min(DEBT_TOTAL_TICKS, tag.getLong("Elapsed")));
        restored.lastElapsed = restored.minimumElapsed;
        // Non-finite or negative stored values fall back to zero.
        restored.accumulated = finiteNonnegative(tag.getDouble("Accumulated"));
        restored.scheduled = finiteNonnegative(tag.getDouble("Scheduled"));
        restored.installments = Math.max(0, Math.min(DEBT_INSTALLMENTS, tag.getInt("Installments")));
        // A saved ledger that already holds six installments is finished, so its tag is dropped
        // instead of being revived.
        if (restored.installments >= DEBT_INSTALLMENTS) {
            player.getPersistentData().remove(DEBT_TAG);
            return null;
        }
        DEBTS.put(player.getUUID(), restored);
        return restored;
    }

    private static double finiteNonnegative(double value) {
        return Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
    }

    private static void save(ServerPlayer player, TimeDebt debt) {
        CompoundTag tag = new CompoundTag();
        // Only elapsed progress is stored, not absolute times, which is what lets debt() rebase on
        // any clock.
        tag.putLong("Elapsed", Math.max(0, Math.min(DEBT_TOTAL_TICKS, elapsed(player, debt))));
        tag.putDouble("Accumulated", debt.accumulated);
        tag.putDouble("Scheduled", debt.scheduled);
        tag.putInt("Installments", debt.installments);
        player.getPersistentData().put(DEBT_TAG, tag);
    }

    /**
     * Snapshot fields mirror the debt ledger at the moment debtView is called.
     */
    public record DebtView(long elapsedTicks, double accumulated, double scheduled, int installments) {}

    /** Read-only snapshot of the player's debt, or null if there is none. */
    public static DebtView debtView(ServerPlayer player) {
        TimeDebt debt = debt(player);
        if (debt == null) return null;
        // Include damage split since the last tick.
        settlePending(debt);
        return new DebtView(elapsed(player, debt), debt.accumulated, debt.scheduled, debt.installments);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        TimeDebt debt = debt(player);
        if (debt == null) return;
        long elapsed = elapsed(player, debt);
        // Pins current progress as the floor before adding the 60-tick hold.
        debt.minimumElapsed = elapsed;
        debt.lastElapsed = elapsed;
        // Hold progress for 60 ticks after login; offline time is not counted.
        debt.started = clock(player) - elapsed + 60L;
        save(player, debt);
    }

    /**
     * HIGHEST priority lets the debt be handled before other clone listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original)
                || !(event.getEntity() instanceof ServerPlayer replacement)) return;
        if (event.isWasDeath()) {
            // Death clears the debt.
            DEBTS.remove(original.getUUID());
            original.getPersistentData().remove(DEBT_TAG);
            replacement.getPersistentData().remove(DEBT_TAG);
            return;
        }
        if (!hasDebt(original)) return;
        // Save the settled debt and copy it to the replacement.
        TimeDebt debt = debt(original);
        // Pending entries refer to the original entity's events, so they are folded in before
        // copying.
        settlePending(debt);
        save(original, debt);
        // The replacement gets a copy of the saved tag rather than a shared reference.
        replacement.getPersistentData().put(DEBT_TAG,
                original.getPersistentData().getCompound(DEBT_TAG).copy());
        long elapsed = elapsed(original, debt);
        debt.minimumElapsed = elapsed;
        debt.lastElapsed = elapsed;
        // Same UUID, so the DEBTS entry carries over; only timing is rebased onto the replacement,
        // with the 60-tick hold.
        debt.started = clock(replacement) - elapsed + 60L;
        save(replacement, debt);
    }

    public static void removePlayer(ServerPlayer player, boolean persistDebt) {
        TimeDebt debt = DEBTS.remove(player.getUUID());
        // A living player, or an explicit persist request, keeps the debt on disk; otherwise the
        // saved tag is erased. Anchors are cleared in every case.
        if (persistDebt || player.isAlive()) {
            if (debt != null) {
                settlePending(debt);
                save(player, debt);
            }
        } else {
            player.getPersistentData().remove(DEBT_TAG);
        }
        ANCHORS.remove(player.getUUID());
    }

    /**
     * Folds pending damage and writes the ledger so the NBT is current before the player moves.
     */
    public static void settleDebtForDimensionAttempt(ServerPlayer player) {
        TimeDebt debt = debt(player);
        if (debt != null) {
            settlePending(debt);
            save(player, debt);
        }
    }

    public static void finishDimensionChange(ServerPlayer player) {
        settleDebtForDimensionAttempt(player);
    }

    @Deprecated
    public static void flushDebt(ServerPlayer player) {
        settleDebtForDimensionAttempt(player);
    }

    /**
     * Drops in-memory state for every player in the level but keeps their debts in NBT.
     */
    public static void clearLevel(ServerLevel level) {
        for (ServerPlayer player : level.players()) removePlayer(player, true);
    }

    /**
     * Clears memory only: saved NBT debts remain, and the ThreadLocal is reset only for the
     * calling thread.
     */
    public static void clearAll() {
        DEBTS.clear();
        ANCHORS.clear();
        APPLYING_DEBT.remove();
    }

    private static final class TimeDebt {
        /**
         * started is the overworld tick from which elapsed is counted; minimumElapsed is its
         * floor; lastElapsed is the value from the previous tick.
         */
        private long started;
        private long minimumElapsed;
        private long lastElapsed;
        /**
         * accumulated is total deferred damage; scheduled is the sum of installments already
         * charged.
         */
        private double accumulated;
        private double scheduled;
        private int installments;
        private final List<PendingDamage> pending = new ArrayList<>();

        private TimeDebt(long started) {
            this.started = started;
        }
    }

    /**
     * immediate is the damage set on the event at split time (absorption plus half); deferred is
     * the other half.
     */
    private record PendingDamage(LivingDamageEvent.Pre event, float immediate, double deferred) {}

    private static final class DebtApplication {
        private final ServerPlayer player;
        private final DamageSource source;

        private DebtApplication(ServerPlayer player, DamageSource source) {
            this.player = player;
            this.source = source;
        }

        private boolean matches(LivingEntity entity, DamageSource damageSource) {
            // Compares by identity, so only the exact source object created in applyDebtDamage
            // matches.
            return entity == player && damageSource == source;
        }
    }

    public static void addAnchor(ServerPlayer player, int maxAnchors) {
        AnchorState state = ANCHORS.computeIfAbsent(player.getUUID(), ignored -> new AnchorState());
        // When full, the oldest anchor is dropped; a cap below 1 is treated as 1. The new anchor
        // becomes the selection.
        if (state.anchors.size() >= Math.max(1, maxAnchors)) state.anchors.removeFirst();
        state.anchors.addLast(new Anchor(player.level().dimension(), player.position(),
                player.getYRot(), player.getXRot()));
        state.selected = state.anchors.size() - 1;
        player.displayClientMessage(Component.translatable("message.irons_chronomancy.anchor_added",
                state.selected + 1, state.anchors.size()).withStyle(ChatFormatting.AQUA), true);
    }

    public static boolean hasAnchor(ServerPlayer player) {
        AnchorState state = ANCHORS.get(player.getUUID());
        return state != null && !state.anchors.isEmpty();
    }

    public static boolean canTeleportToSelectedAnchor(ServerPlayer player) {
        Anchor anchor = selectedAnchor(player);
        return anchor != null && anchor.dimension.equals(player.level().dimension())
                && TemporalSafety.canOccupy(player.serverLevel(), player, anchor.position);
    }

    public static void cycleAnchor(ServerPlayer player) {
        AnchorState state = ANCHORS.get(player.getUUID());
        if (state == null || state.anchors.isEmpty()) return;
        // Wraps to the first anchor after the last one.
        state.selected = (state.selected + 1) % state.anchors.size();
        player.displayClientMessage(Component.translatable("message.irons_chronomancy.anchor_selected",
                state.selected + 1, state.anchors.size()).withStyle(ChatFormatting.AQUA), true);
    }

    public static void removeSelectedAnchor(ServerPlayer player) {
        AnchorState state = ANCHORS.get(player.getUUID());
        if (state == null || state.anchors.isEmpty()) return;
        // A Deque has no removal by index, so the anchors are copied into a list, edited and
        // written back.
        List<Anchor> anchors = new ArrayList<>(state.anchors);
        anchors.remove(Math.min(state.selected, anchors.size() - 1));
        state.anchors.clear();
        state.anchors.addAll(anchors);
        // The selection is clamped so it stays in range; an emptied state is removed from the map
        // entirely.
        state.selected = state.anchors.isEmpty() ? 0 : Math.min(state.selected, state.anchors.size() - 1);
        if (state.anchors.isEmpty()) ANCHORS.remove(player.getUUID());
        player.displayClientMessage(Component.translatable("message.irons_chronomancy.anchor_removed")
                .withStyle(ChatFormatting.GRAY), true);
    }

    public static boolean teleportToSelectedAnchor(ServerPlayer player,
                                                   AbstractSpell teleportSpell) {
        Anchor anchor = selectedAnchor(player);
        if (anchor == null) return false;
        // Anchors in another dimension, or spots TemporalSafety rejects, are refused with a
        // message.
        if (!anchor.dimension.equals(player.level().dimension())
                || !TemporalSafety.canOccupy(player.serverLevel(), player, anchor.position)) {
            player.displayClientMessage(Component.translatable("message.irons_chronomancy.anchor_unavailable")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // A true result from TemporalTeleport.handle makes this method return false before any
        // rotation change, fall reset or anchor cycling.
        if (TemporalTeleport.handle(teleportSpell, player, anchor.position)) return false;
        player.connection.teleport(player.getX(), player.getY(), player.getZ(), anchor.yRot, anchor.xRot);
        player.resetFallDistance();
        TimeStopManager.onTemporalRelocation(player.serverLevel(), player, player.position(),
                player.getDeltaMovement());
        // After a successful teleport the selection advances to the next anchor.
        cycleAnchor(player);
        return true;
    }

    private static Anchor selectedAnchor(ServerPlayer player) {
        AnchorState state = ANCHORS.get(player.getUUID());
        if (state == null || state.anchors.isEmpty()) return null;
        List<Anchor> anchors = new ArrayList<>(state.anchors);
        // The selection is clamped in case it points past the end of the list.
        return anchors.get(Math.min(state.selected, anchors.size() - 1));
    }

    private static final class AnchorState {
        private final Deque<Anchor> anchors = new ArrayDeque<>();
        private int selected;
    }

    private record Anchor(ResourceKey<Level> dimension, Vec3 position, float yRot, float xRot) {}
}
