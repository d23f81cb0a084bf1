/*
 * Keeps two kinds of per-player server state in static maps keyed by UUID: a time-debt ledger and
 * a list of position anchors. Once startDebt opens a ledger, splitFinalDamage halves each
 * qualifying damage hit during the first 600 ticks and queues the other half, which settlePending
 * folds into the accumulated total on the next tick or snapshot. From tick 600 on, tickPlayer
 * charges 70% of that total back as TIME_DEBT damage in six installments, one every 100 ticks, and
 * drops the ledger after the sixth. Each ledger change is mirrored into the player's persistent
 * data under DEBT_TAG, so debt() can rebuild it after login, clone or clearAll. The thread-local
 * APPLYING_DEBT marks a repayment in progress so the damage handlers skip splitting it and give
 * back absorption it used up. Anchors store dimension, position and rotation, and
 * teleportToSelectedAnchor uses the selected one, then advances the selection.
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
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quabedex.irons_chronomancy.registry.ModDamageTypes;
import net.quabedex.irons_chronomancy.registry.ModSounds;

@Mod.EventBusSubscriber(modid = "irons_chronomancy")
public final class TemporalPlayerStateManager {
    /**
     * Length of the borrowing window; hits are split only while elapsed is below this.
     */
    public static final int DEBT_COLLECT_TICKS = 600;
    /**
     * End of the timeline: the sixth installment falls due at 600 + 6 * 100 = 1200 ticks, which is
     * also the clamp for saved elapsed values.
     */
    public static final int DEBT_TOTAL_TICKS = 1200;
    public static final int DEBT_INTERVAL_TICKS = 100;
    public static final int DEBT_INSTALLMENTS = 6;
    /**
     * Only this share of the deferred damage is charged back; 20 accumulated yields 14 repaid.
     */
    public static final double DEBT_REPAY_FRACTION = 0.70D;

    public static final String DEBT_TAG = "irons_chronomancy:time_debt_v2";

    /**
     * In-memory ledgers; an entry may be missing while the persistent tag still exists, and debt()
     * then restores it lazily.
     */
    private static final Map<UUID, TimeDebt> DEBTS = new HashMap<>();
    private static final Map<UUID, AnchorState> ANCHORS = new HashMap<>();
    /**
     * Set only for the span of a repayment's damage call, so the event handlers can recognise that
     * exact player and source.
     */
    private static final ThreadLocal<DebtApplication> APPLYING_DEBT = new ThreadLocal<>();

    private TemporalPlayerStateManager() {
    }

    /**
     * Every timing comparison uses this value; elapsed ticks are its distance from
     * TimeDebt.started.
     */
    private static long clock(ServerPlayer player) {
        return player.f_8924_.m_129783_().m_46467_();
    }

    /**
     * The floor on minimumElapsed keeps elapsed from going backwards when started has been rebased
     * after login, clone or a frozen span.
     */
    private static long elapsed(ServerPlayer player, TimeDebt debt) {
        return Math.max(debt.minimumElapsed, clock(player) - debt.started);
    }

    public static boolean hasDebt(ServerPlayer player) {
        return debt(player) != null;
    }

    public static boolean startDebt(ServerPlayer player) {
        // Refuses when m_6084_ reports false or a ledger already exists, so a running debt is
        // never reset by a second start.
        if (!player.m_6084_() || hasDebt(player)) return false;
        TimeDebt debt = new TimeDebt(clock(player));
        DEBTS.put(player.m_20148_(), debt);
        // Written at once so the new ledger is already in persistent data before any damage
        // arrives.
        save(player, debt);
        player.m_5661_(Component.m_237115_("message.irons_chronomancy.debt_open")
                .m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    // The timeline is fixed, so the timing and fraction values are ignored.
    @Deprecated
    public static boolean startDebt(ServerPlayer player, int windowTicks, int delayTicks,
            double firstFraction, double repayFraction) {
        return startDebt(player);
    }

    @Deprecated
    public static void prepareCutBack(ServerPlayer player, AbstractSpell spell,
            int durationTicks, int rewindTicks, double healthFraction, double manaFraction) {
    }

    /**
     * Always reports that nothing was intercepted; splitting happens in splitFinalDamage instead.
     */
    @Deprecated
    public static boolean interceptDamage(ServerPlayer player, float amount) {
        return false;
    }

    /**
     * Lowest priority lets other handlers change the amount first, so the split works on the
     * nearly final value.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void splitFinalDamage(LivingDamageEvent event) {
        // Repayment damage must not be split again, or each installment would feed half of itself
        // back into the debt.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player) || isApplyingDebt(player, event.getSource()))
            return;

        float amount = event.getAmount();
        // Zero, negative, NaN and infinite amounts are left untouched and never enter the ledger.
        if (!Float.isFinite(amount) || amount <= 0.0F) return;
        TimeDebt debt = debt(player);
        // Once the collect window has passed, hits are taken in full.
        if (debt == null || elapsed(player, debt) >= DEBT_COLLECT_TICKS) return;

        // For an 8-point hit the player takes 4 now and 4 is queued as deferred.
        float immediate = amount * 0.5F;
        event.setAmount(immediate);
        // The deferred half is scaled in settlePending against the immediate
        // amount the event finally carries.
        debt.pending.add(new PendingDamage(event, immediate, (double) amount - immediate));
    }

    /**
     * Records the hurt event of the repayment in progress and the absorption held at that moment,
     * which the absorption restore handler later reads.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void captureRepaymentHurt(LivingHurtEvent event) {
        DebtApplication application = APPLYING_DEBT.get();
        if (application != null && application.matches(event.getEntity(), event.getSource())) {
            application.hurtEvent = event;
            application.absorptionBefore = event.getEntity().m_6103_();
        }
    }

    // Repayments ignore absorption: give back the absorption consumed between
    // the hurt and damage events and restore the pre-absorption amount.
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void restoreAlreadyAccountedAbsorption(LivingDamageEvent event) {
        DebtApplication application = APPLYING_DEBT.get();
        if (application == null || !application.matches(event.getEntity(), event.getSource())
                || application.hurtEvent == null) return;

        // The hurt event's amount is taken as the value before absorption was subtracted.
        float beforeAbsorption = application.hurtEvent.getAmount();
        if (!Float.isFinite(beforeAbsorption) || beforeAbsorption <= 0.0F) return;
        // With hurt amount 5, absorptionBefore 3 and a damage event carrying 2, consumed is min(3,
        // 5 - 2) = 3, so 3 absorption is returned and the full 5 is dealt.
        float consumed = Math.min(application.absorptionBefore,
                Math.max(0.0F, beforeAbsorption - event.getAmount()));
        if (consumed > 0.0F) {
            event.getEntity().m_7911_(event.getEntity().m_6103_() + consumed);
        }
        // A cancellation is kept; otherwise the pre-absorption amount is restored.
        if (!event.isCanceled()) event.setAmount(beforeAbsorption);
    }

    private static boolean isApplyingDebt(ServerPlayer player, DamageSource source) {
        DebtApplication application = APPLYING_DEBT.get();
        // Any TIME_DEBT-typed source counts, even outside an active application.
        return source.m_276093_(ModDamageTypes.TIME_DEBT)
                || (application != null && application.matches(player, source));
    }

    /**
     * Runs at the start of each tick and before every snapshot or save that must reflect hits
     * already taken, since an event's amount can still change after splitFinalDamage has seen it.
     */
    private static void settlePending(TimeDebt debt) {
        for (PendingDamage pending : debt.pending) {
            // A cancelled hit dealt no immediate damage, so its deferred half is dropped too.
            if (pending.event.isCanceled()) continue;
            float finalImmediate = pending.event.getAmount();
            if (!Float.isFinite(finalImmediate) || finalImmediate < 0.0F) continue;

            double deferred;
            if (finalImmediate == pending.immediate) {
                // The immediate half was not changed, so the deferred half
                // keeps its own value.
                deferred = pending.deferred;
            } else if (pending.immediate > 0.0F) {
                // Keep the same split ratio as the immediate half.
                deferred = pending.deferred * finalImmediate / pending.immediate;
            } else {
                // An immediate of zero gives no ratio to scale by, so nothing is deferred.
                deferred = 0.0D;
            }
            debt.accumulated += deferred;
        }
        // Clearing releases the event references so no hit is counted twice.
        debt.pending.clear();
    }

    public static void tick(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) tickPlayer(player);
    }

    public static void tickPlayer(ServerPlayer player) {
        TimeDebt debt = debt(player);
        if (debt == null) return;
        // A ledger does not outlive m_6084_ turning false; removePlayer with false also deletes
        // the stored tag.
        if (!player.m_6084_()) {
            removePlayer(player, false);
            return;
        }
        settlePending(debt);

        // Grace period: after login or clone, started is set 60 ticks ahead, so for 60 ticks the
        // clock stays below started + minimumElapsed and the ledger only saves.
        if (clock(player) < debt.started + debt.minimumElapsed) {
            save(player, debt);
            return;
        }

        long elapsed = elapsed(player, debt);
        // While m_8958_ is true, elapsed is pinned to the last processed value by raising
        // minimumElapsed and rebasing started, so no window time passes.
        if (player.m_8958_()) {
            debt.minimumElapsed = Math.min(elapsed, Math.max(0L, debt.lastElapsed));
            debt.started = clock(player) - debt.minimumElapsed;
            save(player, debt);
            return;
        }

        // The repayment sound plays once, on the first tick that crosses from the borrowing side
        // to the repaying side.
        if (debt.lastElapsed < DEBT_COLLECT_TICKS && elapsed >= DEBT_COLLECT_TICKS)
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.DEBT_REPAYMENT.get(), SoundSource.PLAYERS, 0.75F, 1.0F);
        debt.lastElapsed = elapsed;
        if (clock(player) % 10L == 0L) {
            if (elapsed < DEBT_COLLECT_TICKS)
                TemporalVisuals.debtBorrowing(player.m_284548_(), player, clock(player));
            else TemporalVisuals.debtRepayment(player.m_284548_(), player, clock(player));
        }
        if (clock(player) % 20L == 0L) {
            // Adding 19 before dividing rounds up to whole seconds: at elapsed 250, (600 - 250 +
            // 19) / 20 = 18.
            long seconds = Math.max(0L,
                    ((elapsed < DEBT_COLLECT_TICKS ? DEBT_COLLECT_TICKS : DEBT_TOTAL_TICKS)
                            - elapsed + 19L) / 20L);
            // While repaying, the shown figure is what is still owed: 70% of accumulated minus
            // installments already scheduled.
            double amount = elapsed < DEBT_COLLECT_TICKS ? debt.accumulated
                    : Math.max(0.0D, debt.accumulated * DEBT_REPAY_FRACTION - debt.scheduled);
            player.m_5661_(Component.m_237110_(elapsed < DEBT_COLLECT_TICKS
                            ? "message.irons_chronomancy.debt_borrowing"
                            : "message.irons_chronomancy.debt_repaying", seconds,
                    String.format(Locale.ROOT, "%.1f", amount)), true);
        }
        // Installment k falls due at 600 + (k + 1) * 100 ticks; a while loop catches up on several
        // at once if elapsed jumped, for example after a restored ledger.
        while (debt.installments < DEBT_INSTALLMENTS
                && elapsed >= DEBT_COLLECT_TICKS + (debt.installments + 1) * DEBT_INTERVAL_TICKS) {
            float amount = installment(
                    debt.accumulated, debt.scheduled, debt.installments);
            debt.scheduled += amount;
            debt.installments++;
            // Saving before the damage keeps the count of paid installments on disk even if the
            // damage call ends the player or replaces the ledger.
            save(player, debt);
            applyDebtDamage(player, amount);
            // Stops if the damage took the player down or an event handler removed or replaced
            // this ledger.
            if (!player.m_6084_() || DEBTS.get(player.m_20148_()) != debt) break;
        }
        if (debt.installments == DEBT_INSTALLMENTS) {
            // The two-argument remove leaves a newer ledger for the same UUID untouched.
            DEBTS.remove(player.m_20148_(), debt);
            player.getPersistentData().m_128473_(DEBT_TAG);
        } else if (DEBTS.get(player.m_20148_()) == debt) {
            // Only save if the ledger was not removed or replaced while the damage was applied.
            save(player, debt);
        }
    }

    /**
     * Splits 70% of accumulated into six equal parts, capped by what is still unscheduled; the
     * last part takes the whole remainder so rounding cannot leave debt behind. With accumulated
     * 30, total is 21 and each part 3.5; at index 5 with 17.5 scheduled the last part is 3.5.
     */
    public static float installment(double accumulated, double alreadyScheduled, int index) {
        // Rejects ledgers no caller should produce; a negative alreadyScheduled is not rejected
        // here, only a non-finite one.
        if (!Double.isFinite(accumulated) || accumulated < 0.0D
                || !Double.isFinite(alreadyScheduled)
                || index < 0 || index >= DEBT_INSTALLMENTS)
            throw new IllegalArgumentException("Invalid debt ledger");
        double total = accumulated * DEBT_REPAY_FRACTION;
        double remaining = Math.max(0.0D, total - alreadyScheduled);
        double due = index == DEBT_INSTALLMENTS - 1 ? remaining : Math.min(remaining,
                total / DEBT_INSTALLMENTS);
        // Clamped because a double total can exceed float range.
        return (float) Math.min(due, Float.MAX_VALUE);
    }

    private static void applyDebtDamage(ServerPlayer player, float amount) {
        // Zero installments, possible when nothing was deferred, skip the sound and damage.
        if (amount <= 0.0F || !player.m_6084_()) return;
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.DEBT_TICK.get(), SoundSource.PLAYERS, 0.60F, 1.0F);
        DamageSource source = new DamageSource(player.m_284548_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(ModDamageTypes.TIME_DEBT));
        DebtApplication previous = APPLYING_DEBT.get();
        // The previous value is kept and restored in finally, so nested repayments unwind
        // correctly and an exception cannot leave the marker set.
        APPLYING_DEBT.set(new DebtApplication(player, source));
        try {
            player.m_6469_(source, amount);
        } finally {
            if (previous == null) APPLYING_DEBT.remove();
            else APPLYING_DEBT.set(previous);
        }
    }

    private static TimeDebt debt(ServerPlayer player) {
        TimeDebt current = DEBTS.get(player.m_20148_());
        if (current != null) return current;
        // With no in-memory ledger, the persistent tag is the only source; an absent tag means no
        // debt.
        if (!player.getPersistentData().m_128441_(DEBT_TAG)) return null;

        CompoundTag tag = player.getPersistentData().m_128469_(DEBT_TAG);
        // Rebuilds started so that elapsed equals the saved value, clamped to 0..1200, and sets
        // minimumElapsed so it cannot read lower.
        TimeDebt restored = new TimeDebt(clock(player)
                - Math.max(0L, Math.min(DEBT_TOTAL_TICKS, tag.m_128454_("Elapsed"))));
        restored.minimumElapsed = Math.max(0L, Math.min(DEBT_TOTAL_TICKS, tag.m_128454_("Elapsed")));
        restored.lastElapsed = restored.minimumElapsed;
        restored.accumulated = finiteNonnegative(tag.m_128459_("Accumulated"));
        restored.scheduled = finiteNonnegative(tag.m_128459_("Scheduled"));
        restored.installments = Math.max(0, Math.min(DEBT_INSTALLMENTS, tag.m_128451_("Installments")));
        // A saved ledger that has already paid all six installments is discarded along with its
        // tag.
        if (restored.installments == DEBT_INSTALLMENTS) {
            player.getPersistentData().m_128473_(DEBT_TAG);
            return null;
        }
        DEBTS.put(player.m_20148_(), restored);
        return restored;
    }

    /**
     * Guards against corrupted or hand-edited tags feeding NaN or negative values into
     * installment, which would throw.
     */
    private static double finiteNonnegative(double value) {
        return Double.isFinite(value) ? Math.max(0.0D, value) : 0.0D;
    }

    private static void save(ServerPlayer player, TimeDebt debt) {
        CompoundTag tag = new CompoundTag();
        // Elapsed is stored as ticks held, not as a clock value, so the ledger resumes where it
        // stopped rather than counting time spent offline.
        tag.m_128356_("Elapsed", Math.max(0L, Math.min(DEBT_TOTAL_TICKS, elapsed(player, debt))));
        tag.m_128347_("Accumulated", debt.accumulated);
        tag.m_128347_("Scheduled", debt.scheduled);
        tag.m_128405_("Installments", debt.installments);
        player.getPersistentData().m_128365_(DEBT_TAG, tag);
    }

    public record DebtView(long elapsedTicks, double accumulated, double scheduled,
            int installments) {
    }

    /**
     * Returns null when there is no ledger; pending hits are settled first so accumulated matches
     * damage already taken.
     */
    public static DebtView debtView(ServerPlayer player) {
        TimeDebt debt = debt(player);
        if (debt == null) return null;
        settlePending(debt);
        return new DebtView(elapsed(player, debt), debt.accumulated, debt.scheduled,
                debt.installments);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Loading the ledger here also puts it back into DEBTS, so ticking resumes without waiting
        // for another damage event.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        TimeDebt debt = debt(player);
        if (debt == null) return;
        // Resume from persisted elapsed ticks, never real-world login time.
        // A small grace keeps the restart itself from consuming a slice.
        long held = elapsed(player, debt);
        debt.minimumElapsed = held;
        debt.lastElapsed = held;
        debt.started = clock(player) - held + 60L;
        save(player, debt);
    }

    /**
     * Highest priority moves the ledger before other clone handlers read the replacement's
     * persistent data.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original)
                || !(event.getEntity() instanceof ServerPlayer replacement)) return;
        // Death ends the debt for both player objects; no ledger carries over to the respawned
        // player.
        if (event.isWasDeath()) {
            DEBTS.remove(original.m_20148_());
            original.getPersistentData().m_128473_(DEBT_TAG);
            replacement.getPersistentData().m_128473_(DEBT_TAG);
            return;
        }
        TimeDebt debt = debt(original);
        if (debt == null) return;
        // Settle pending hits before copying the ledger to the replacement player.
        settlePending(debt);
        save(original, debt);
        // The original's tag, freshly saved, is copied to the replacement; the in-memory TimeDebt
        // stays in DEBTS under the same UUID, rebased to the replacement's clock with the same
        // 60-tick grace as login.
        replacement.getPersistentData().m_128365_(DEBT_TAG,
                original.getPersistentData().m_128469_(DEBT_TAG).m_6426_());
        long held = elapsed(original, debt);
        debt.minimumElapsed = held;
        debt.lastElapsed = held;
        debt.started = clock(replacement) - held + 60L;
        save(replacement, debt);
    }

    public static void removePlayer(ServerPlayer player, boolean persistDebt) {
        TimeDebt debt = DEBTS.remove(player.m_20148_());
        // With persistDebt false and m_6084_ false the stored tag is deleted; in every other case
        // the settled ledger is saved so it can be restored later.
        if (!persistDebt && !player.m_6084_()) player.getPersistentData().m_128473_(DEBT_TAG);
        else if (debt != null) {
            settlePending(debt);
            save(player, debt);
        }
        // Anchors are kept only in memory and never persisted, so removing a player always drops
        // them.
        ANCHORS.remove(player.m_20148_());
    }

    /**
     * Settles and saves without touching the in-memory entry, so the ledger keeps running across
     * the transfer.
     */
    public static void settleDebtForDimensionAttempt(ServerPlayer player) {
        TimeDebt debt = debt(player);
        if (debt == null) return;
        settlePending(debt);
        save(player, debt);
    }

    public static void finishDimensionChange(ServerPlayer player) {
        settleDebtForDimensionAttempt(player);
    }

    @Deprecated
    public static void flushDebt(ServerPlayer player) {
        settleDebtForDimensionAttempt(player);
    }

    /**
     * Keeps each player's stored debt while clearing memory, so debt() can rebuild it afterwards.
     */
    public static void clearLevel(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) removePlayer(player, true);
    }

    /**
     * Saved tags are left alone, so debts come back lazily; anchors do not.
     */
    public static void clearAll() {
        DEBTS.clear();
        ANCHORS.clear();
        APPLYING_DEBT.remove();
    }

    private static final class TimeDebt {
        /**
         * Clock value from which elapsed is measured; rebased on login, clone and frozen spans
         * instead of storing elapsed directly.
         */
        private long started;
        private long minimumElapsed;
        /**
         * Elapsed as of the last processed tick; it detects the 600-tick crossing and is the value
         * held while frozen.
         */
        private long lastElapsed;
        /**
         * Sum of settled deferred damage; only grows during the collect window because splitting
         * stops after it.
         */
        private double accumulated;
        /**
         * Installment damage already charged, compared with 70% of accumulated to find the
         * remainder.
         */
        private double scheduled;
        private int installments;
        /**
         * Hits split since the last settle, holding their events so final amounts can still be
         * read.
         */
        private final List<PendingDamage> pending = new ArrayList<>();

        private TimeDebt(long started) {
            this.started = started;
        }
    }

    private record PendingDamage(LivingDamageEvent event, float immediate, double deferred) {
    }

    private static final class DebtApplication {
        private final ServerPlayer player;
        private final DamageSource source;
        private LivingHurtEvent hurtEvent;
        private float absorptionBefore;

        private DebtApplication(ServerPlayer player, DamageSource source) {
            this.player = player;
            this.source = source;
        }

        /**
         * Compares by identity, so only the exact source object created for this repayment
         * matches, not another TIME_DEBT source.
         */
        private boolean matches(LivingEntity entity, DamageSource damageSource) {
            return entity == player && damageSource == source;
        }
    }

    public static void addAnchor(ServerPlayer player, int maxAnchors) {
        AnchorState state = ANCHORS.computeIfAbsent(player.m_20148_(), ignored -> new AnchorState());
        // The limit is at least one; when full, the oldest anchor is evicted to make room.
        if (state.anchors.size() >= Math.max(1, maxAnchors)) state.anchors.removeFirst();
        state.anchors.addLast(new Anchor(player.m_9236_().m_46472_(), player.m_20182_(),
                player.m_146908_(), player.m_146909_()));
        // The newest anchor becomes the selection, and the message shows it as a 1-based position.
        state.selected = state.anchors.size() - 1;
        player.m_5661_(Component.m_237110_("message.irons_chronomancy.anchor_added",
                state.selected + 1, state.anchors.size())
                .m_130940_(ChatFormatting.AQUA), true);
    }

    public static boolean hasAnchor(ServerPlayer player) {
        AnchorState state = ANCHORS.get(player.m_20148_());
        return state != null && !state.anchors.isEmpty();
    }

    public static boolean canTeleportToSelectedAnchor(ServerPlayer player) {
        Anchor anchor = selectedAnchor(player);
        return anchor != null && anchor.dimension.equals(player.m_9236_().m_46472_())
                && TemporalSafety.canOccupy(player.m_284548_(), player, anchor.position);
    }

    public static void cycleAnchor(ServerPlayer player) {
        AnchorState state = ANCHORS.get(player.m_20148_());
        if (state == null || state.anchors.isEmpty()) return;
        // Wraps to the first anchor after the last.
        state.selected = (state.selected + 1) % state.anchors.size();
        player.m_5661_(Component.m_237110_("message.irons_chronomancy.anchor_selected",
                state.selected + 1, state.anchors.size())
                .m_130940_(ChatFormatting.AQUA), true);
    }

    public static void removeSelectedAnchor(ServerPlayer player) {
        AnchorState state = ANCHORS.get(player.m_20148_());
        if (state == null || state.anchors.isEmpty()) return;
        // The deque has no index removal, so removal goes through a list copy and the deque is
        // refilled in order.
        List<Anchor> copy = new ArrayList<>(state.anchors);
        copy.remove(Math.min(state.selected, copy.size() - 1));
        state.anchors.clear();
        state.anchors.addAll(copy);
        // If the last anchor was removed, the selection moves back to the new last one; an empty
        // state is dropped from the map.
        state.selected = state.anchors.isEmpty() ? 0 : Math.min(state.selected, state.anchors.size() - 1);
        if (state.anchors.isEmpty()) ANCHORS.remove(player.m_20148_());
        player.m_5661_(Component.m_237115_("message.irons_chronomancy.anchor_removed")
                .m_130940_(ChatFormatting.GRAY), true);
    }

    public static boolean teleportToSelectedAnchor(ServerPlayer player, AbstractSpell teleportSpell) {
        Anchor anchor = selectedAnchor(player);
        if (anchor == null) return false;
        // Anchors in another dimension, or at a position TemporalSafety rejects, are refused with
        // a message and no teleport.
        if (!anchor.dimension.equals(player.m_9236_().m_46472_())
                || !TemporalSafety.canOccupy(player.m_284548_(), player, anchor.position)) {
            player.m_5661_(Component.m_237115_("message.irons_chronomancy.anchor_unavailable")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        // A true result from TemporalTeleport.handle ends here with false, skipping rotation,
        // relocation notice and cycling.
        if (TemporalTeleport.handle(teleportSpell, player, anchor.position)) return false;
        // Apply the anchor's rotation at the current position and clear fall distance.
        player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                anchor.yRot, anchor.xRot);
        player.m_183634_();
        TimeStopManager.onTemporalRelocation(player.m_284548_(), player,
                player.m_20182_(), player.m_20184_());
        // Each successful jump advances the selection, so repeated casts go through the anchors in
        // order.
        cycleAnchor(player);
        return true;
    }

    private static Anchor selectedAnchor(ServerPlayer player) {
        AnchorState state = ANCHORS.get(player.m_20148_());
        if (state == null || state.anchors.isEmpty()) return null;
        // The index is clamped in case selected is past the end of the deque.
        return new ArrayList<>(state.anchors).get(Math.min(state.selected, state.anchors.size() - 1));
    }

    private static final class AnchorState {
        private final Deque<Anchor> anchors = new ArrayDeque<>();
        private int selected;
    }

    private record Anchor(ResourceKey<Level> dimension, Vec3 position, float yRot, float xRot) {}
}
