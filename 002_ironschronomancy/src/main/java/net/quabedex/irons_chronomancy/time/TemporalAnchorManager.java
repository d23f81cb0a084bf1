/*
 * Server-side tracking of two kinds of rewind anchor per player, a body anchor on the caster and a
 * target anchor on another entity, each tied to an Iron's Spellbooks recast instance through a
 * random token. A cast goes in two steps: a prepare call checks conditions and stores a Prepared
 * object as additional cast data, then castPrepared checks again and either captures a snapshot
 * and registers the recast (first cast) or removes the anchor and applies its snapshot (recall).
 * Player deaths are handled across calls: beginDeath records the attempt, rescue may apply the
 * body snapshot, finished holds back the cooldown while the attempt is open, and the level tick
 * settles it in finishDeaths. The state is held in static maps keyed by caster and kind; IN_FLIGHT
 * blocks re-entry while a snapshot is applied, and a thread-local tells scaleCooldown which recast
 * is being put on cooldown.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;
import io.redspace.ironsspellbooks.registries.EntityRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.registry.ModSpells;
import net.quabedex.irons_chronomancy.registry.ModTags;

public final class TemporalAnchorManager {
	public enum Kind { BODY, TARGET }

	/**
	 * A caster can hold at most one anchor of each kind, because anchors are keyed by caster UUID
	 * and kind.
	 */
	private record Key(UUID caster, Kind kind) {}
	/**
	 * The token is the link to the recast's TemporalAnchorCastData; spellLevel holds the clamped
	 * tier; created and expires are server tick counts.
	 */
	private record Anchor(Key key, UUID token, ServerPlayer owner, LivingEntity target, ServerLevel level,
			AbstractSpell spell, int spellLevel, TemporalAnchorSnapshot snapshot, long created, long expires) {}
	private record CooldownContext(ServerPlayer player, RecastInstance recast) {}
	/**
	 * One open death of a player holding a body anchor. consumed is set once rescue has run,
	 * recursive marks a second death event that arrived while this one was open, and
	 * nativeCooldown holds a cooldown callback deferred by finished.
	 */
	private static final class DeathAttempt {
		private final net.neoforged.neoforge.event.entity.living.LivingDeathEvent event;
		private final Anchor anchor;
		private final RecastInstance recast;
		private Runnable nativeCooldown;
		private boolean consumed;
		private boolean recursive;
		private DeathAttempt(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event, Anchor anchor, RecastInstance recast) {
			this.event = event; this.anchor = anchor; this.recast = recast;
		}
	}

	/**
	 * Iteration over this map always uses a copy, because cancel removes entries during the loop.
	 */
	private static final Map<Key, Anchor> ANCHORS = new HashMap<>();
	/**
	 * Keys whose snapshot is being applied right now; preparing, casting, death capture and rescue
	 * all refuse such a key, so an apply cannot trigger a nested one.
	 */
	private static final Set<Key> IN_FLIGHT = new HashSet<>();
	/**
	 * Keyed by player UUID; finishDeaths empties it on the next tick of the anchor's level.
	 */
	private static final java.util.Map<UUID, DeathAttempt> DEATHS = new java.util.HashMap<>();
	/**
	 * Set only inside runCooldown, so scaleCooldown changes only the cooldowns started from there.
	 */
	private static final ThreadLocal<CooldownContext> COOLDOWN_CONTEXT = new ThreadLocal<>();

	private TemporalAnchorManager() {}

	/**
	 * Clamps any level to 1..3; for example, level 5 gives 3 and level 0 gives 1.
	 */
	public static int tier(int level) { return Math.max(1, Math.min(3, level)); }
	/**
	 * Body lasts 30+10·tier seconds and target 15+5·tier seconds. For example, body at tier 2 is
	 * 50 s = 1000 ticks, and target at tier 3 is 30 s = 600 ticks.
	 */
	public static int durationTicks(Kind kind, int level) { return 20 * (kind == Kind.BODY ? (30 + 10 * tier(level)) : (15 + 5 * tier(level))); }
	/**
	 * Body gives 120/90/60 s and target 45/35/25 s for tiers 1..3; only the ratio to tier 1 is
	 * used, in scaleCooldown.
	 */
	public static int cooldownSeconds(Kind kind, int level) { return kind == Kind.BODY ? (150 - 30 * tier(level)) : (55 - 10 * tier(level)); }
	public static AbstractSpell spell(Kind kind) { return kind == Kind.BODY ? ModSpells.BODY_REWIND.get() : ModSpells.TARGET_REWIND.get(); }
	private static Key key(ServerPlayer caster, Kind kind) { return new Key(caster.getUUID(), kind); }
	private static RecastInstance recast(ServerPlayer caster, AbstractSpell spell) { return MagicData.getPlayerMagicData(caster).getPlayerRecasts().getRecastInstance(spell.getSpellId()); }
	/**
	 * The token comparison keeps a recast from an older or newer session from counting as this
	 * anchor's.
	 */
	private static boolean matches(Anchor anchor, RecastInstance recast) { return recast != null && recast.getCastData() instanceof TemporalAnchorCastData data && data.token().equals(anchor.token()); }
	/**
	 * A leftover recast with no stored anchor still counts as a session, so it blocks a new first
	 * cast.
	 */
	public static boolean hasSession(ServerPlayer caster, Kind kind) { return ANCHORS.containsKey(key(caster, kind)) || recast(caster, spell(kind)) != null; }

	/**
	 * Body requires the caster to be the target. Target requires a different entity that
	 * TemporalSafety lets the caster control. Both need to be alive, in the same level, free to
	 * move and not immune.
	 */
	public static boolean eligible(ServerPlayer caster, LivingEntity target, Kind kind) {
		return caster.isAlive() && !caster.isRemoved() && !caster.isSpectator() && target.isAlive() && !target.isRemoved() && !target.isSpectator()
				&& caster.level() == target.level() && TemporalSafety.canMoveIndependently(caster) && TemporalSafety.canMoveIndependently(target)
				&& !immune(target) && (kind == Kind.BODY ? caster == target : caster != target && TemporalSafety.allowsHostileControl(caster, target));
	}

	public static boolean immune(LivingEntity target) {
		return target.getType().is(ModTags.TIME_REWIND_IMMUNE)
				|| target.getType() == EntityRegistry.DEAD_KING.get();
	}

	/**
	 * On any refusal the player gets the unsafe message. On success a fresh token is stored, and
	 * castPrepared reuses it for both the anchor and the recast.
	 */
	public static boolean prepareFirst(ServerPlayer caster, LivingEntity target, Kind kind, MagicData data) {
		Key key = key(caster, kind);
		if (!spell(kind).isEnabled() || hasSession(caster, kind) || IN_FLIGHT.contains(key)
				|| !eligible(caster, target, kind)
				|| !TemporalAnchorSnapshot.safeDestination(caster.serverLevel(), target, target.position(), false)) {
			unavailable(caster);
			return false;
		}
		data.setAdditionalCastData(new Prepared(caster, target, kind, UUID.randomUUID(), false));
		return true;
	}

	public static boolean prepareRecall(ServerPlayer caster, Kind kind, MagicData data) {
		Anchor anchor = ANCHORS.get(key(caster, kind));
		// A missing or dead anchor is cancelled, which also clears any recast that is still
		// registered.
		if (anchor == null || !live(anchor, false)) { cancel(caster, kind, RecastResult.TIMEOUT); unavailable(caster); return false; }
		// now <= created blocks a recall on the same tick the anchor was set.
		if (IN_FLIGHT.contains(anchor.key()) || now(anchor) <= anchor.created()
				|| !anchor.snapshot().canApply(anchor.level(), anchor.target(), false)) { unavailable(caster); return false; }
		data.setAdditionalCastData(new Prepared(caster, anchor.target(), kind, anchor.token(), true));
		return true;
	}

	/**
	 * Checks run again here because the world can change between prepare and cast. A Prepared
	 * object is single-use: used is set by castPrepared and by reset.
	 */
	public static boolean isPrepared(ServerPlayer caster, Kind kind, MagicData data) {
		if (!(data.getAdditionalCastData() instanceof Prepared pending) || pending.used || pending.owner != caster || pending.kind != kind) return false;
		if (IN_FLIGHT.contains(key(caster, kind))) return false;
		if (!pending.recall) return spell(kind).isEnabled() && !hasSession(caster, kind) && eligible(caster, pending.target, kind)
				&& TemporalAnchorSnapshot.safeDestination(caster.serverLevel(), pending.target, pending.target.position(), false);
		Anchor anchor = ANCHORS.get(key(caster, kind));
		return anchor != null && anchor.token().equals(pending.token) && live(anchor, false)
				&& now(anchor) > anchor.created()
				&& anchor.snapshot().canApply(anchor.level(), anchor.target(), false);
	}

	public static boolean castPrepared(ServerPlayer caster, AbstractSpell spell, Kind kind, int level,
			CastSource source, MagicData data) {
		if (!isPrepared(caster, kind, data)) return false;
		Prepared pending = (Prepared) data.getAdditionalCastData();
		// Marked used before any work, so a cast that fails still cannot reuse this Prepared
		// object.
		pending.used = true;
		Key key = key(caster, kind);
		if (!pending.recall) {
			ServerLevel serverLevel = caster.serverLevel();
			long now = serverLevel.getServer().getTickCount();
			Anchor anchor = new Anchor(key, pending.token, caster, pending.target, serverLevel, spell, tier(level),
					TemporalAnchorSnapshot.capture(serverLevel, pending.target), now, now + durationTicks(kind, level));
			// The recast is registered with a count of 2 and the same duration as the anchor, and
			// it carries the token that matches checks.
			RecastInstance nativeRecast = new RecastInstance(spell.getSpellId(), anchor.spellLevel(), 2, durationTicks(kind, level),
					source, new TemporalAnchorCastData(anchor.token()));
			// If Iron's refuses the recast, no anchor is stored, so the two stay in step.
			if (!data.getPlayerRecasts().addRecast(nativeRecast, data)) return false;
			ANCHORS.put(key, anchor);
			serverLevel.playSound(null, pending.target.getX(), pending.target.getY(), pending.target.getZ(),
					ModSounds.ANCHOR_SET.get(), SoundSource.PLAYERS, 0.65f, 1.0f);
			// Drawn straight away rather than waiting for the next tick that is a multiple of 10.
			render(anchor, now);
			caster.displayClientMessage(Component.translatable(kind == Kind.BODY
					? "message.irons_chronomancy.body_anchor_set" : "message.irons_chronomancy.target_anchor_set",
					pending.target.getDisplayName()).withStyle(ChatFormatting.AQUA), true);
			return true;
		}
		// The anchor is removed before the apply, so a failed apply still ends the session;
		// IN_FLIGHT is cleared in finally even if apply throws.
		Anchor anchor = ANCHORS.remove(key);
		IN_FLIGHT.add(key);
		try {
			boolean applied = anchor != null && anchor.snapshot().apply(anchor.level(), anchor.target(), kind == Kind.BODY, false, spell);
			if (!applied) unavailable(caster);
			return applied;
		} finally {
			IN_FLIGHT.remove(key);
		}
	}

	/**
	 * Only uncancelled deaths of server players are recorded.
	 */
	public static void beginDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer caster) || event.isCanceled()) return;
		DeathAttempt existing = DEATHS.get(caster.getUUID());
		// A different death event for the same player while the first is unresolved is marked
		// recursive, and rescue then refuses it.
		if (existing != null && !existing.consumed && existing.event != event) { existing.recursive = true; return; }
		Anchor anchor = ANCHORS.get(key(caster, Kind.BODY));
		// The recast is saved now so live can still match it after the native recast has been
		// removed by the death.
		if (anchor != null && !IN_FLIGHT.contains(anchor.key()) && live(anchor, true))
			DEATHS.put(caster.getUUID(), new DeathAttempt(event, anchor, recast(caster, anchor.spell())));
	}

	/**
	 * Acts only for the exact event beginDeath recorded, only on a LEGENDARY-rarity body spell,
	 * and only while the anchor is live in rescue mode.
	 */
	public static boolean rescue(ServerPlayer caster, net.neoforged.neoforge.event.entity.living.LivingDeathEvent currentEvent) {
		Key key = key(caster, Kind.BODY);
		Anchor anchor = ANCHORS.get(key);
		DeathAttempt death = DEATHS.get(caster.getUUID());
		if (anchor == null || death == null || death.anchor != anchor || death.event != currentEvent || death.recursive
				|| death.event.isCanceled() || IN_FLIGHT.contains(key)
				|| !live(anchor, true) || anchor.spell().getRarity(anchor.spellLevel()) != SpellRarity.LEGENDARY
				|| !anchor.snapshot().canApply(anchor.level(), caster, true)) return false;
		ANCHORS.remove(key);
		IN_FLIGHT.add(key);
		try {
			boolean applied = anchor.snapshot().apply(anchor.level(), caster, true, true, anchor.spell());
			// The attempt counts as consumed even if the apply failed, so finishDeaths will not
			// restore the anchor.
			death.consumed = true;
			// Success closes the recast as all recasts used; failure closes it as a death.
			removeNative(caster, anchor.spell(), applied ? RecastResult.USED_ALL_RECASTS : RecastResult.DEATH);
			// Runs any cooldown that finished stored while this death was open.
			runDeferredCooldown(death);
			if (applied) caster.displayClientMessage(Component.translatable("message.irons_chronomancy.body_anchor_rescue").withStyle(ChatFormatting.AQUA), true);
			return applied;
		} finally {
			IN_FLIGHT.remove(key);
		}
	}

	private static long now(Anchor anchor) { return anchor.level().getServer().getTickCount(); }
	/**
	 * In rescue mode a body anchor skips the alive checks, since the caster is dying, and it falls
	 * back to the recast saved at death. Both the target's chunk and the snapshot's chunk must be
	 * loaded.
	 */
	private static boolean live(Anchor anchor, boolean rescue) {
		ServerPlayer caster = anchor.owner(); LivingEntity target = anchor.target();
		RecastInstance nativeRecast = recast(caster, anchor.spell());
		DeathAttempt death = DEATHS.get(caster.getUUID());
		if (nativeRecast == null && rescue && death != null && death.anchor == anchor && !death.consumed && !death.event.isCanceled())
			nativeRecast = death.recast;
		boolean relations = rescue && anchor.key().kind() == Kind.BODY
				? (!caster.isRemoved() && !caster.isSpectator() && TemporalSafety.canMoveIndependently(caster) && !immune(caster))
				: eligible(caster, target, anchor.key().kind());
		return relations && caster.level() == anchor.level()
				&& target.level() == anchor.level() && anchor.spell().isEnabled() && now(anchor) < anchor.expires()
				&& matches(anchor, nativeRecast) && MagicData.getPlayerMagicData(caster).getPlayerRecasts().isRecastActive(nativeRecast)
				&& anchor.level().hasChunkAt(target.blockPosition()) && anchor.level().hasChunkAt(BlockPos.containing(anchor.snapshot().body().position()));
	}

	public static void tick(ServerLevel level) {
		// Deaths are settled first, so anchors restored there are checked in the same tick.
		finishDeaths(level);
		for (Anchor anchor : new ArrayList<>(ANCHORS.values())) {
			if (anchor.level() != level) continue;
			if (!live(anchor, false)) { cancel(anchor.owner(), anchor.key().kind(), RecastResult.TIMEOUT); continue; }
			long now = now(anchor);
			// Echo visuals refresh every 10 ticks.
			if (now % 10L == 0L) render(anchor, now);
		}
	}

	private static void render(Anchor anchor, long now) {
		TemporalVisuals.anchorEcho(anchor.level(), anchor.snapshot().body().position(), anchor.snapshot().body().yRot(),
				(int) Math.max(0L, Math.min(1200L, anchor.expires() - now)));
		if (anchor.key().kind() == Kind.TARGET) TemporalVisuals.rewindTargetMark(anchor.level(), anchor.target(), now);
	}

	public static void cancel(ServerPlayer caster, Kind kind, RecastResult reason) {
		ANCHORS.remove(key(caster, kind));
		removeNative(caster, spell(kind), reason);
	}

	private static void removeNative(ServerPlayer caster, AbstractSpell spell, RecastResult reason) {
		RecastInstance nativeRecast = recast(caster, spell);
		if (nativeRecast != null) MagicData.getPlayerMagicData(caster).getPlayerRecasts().removeRecast(nativeRecast, reason);
	}

	/**
	 * Called when a recast ends. A matching anchor is dropped and the cooldown runs, except in the
	 * deferred death case below.
	 */
	public static void finished(ServerPlayer caster, Kind kind, RecastInstance recast, RecastResult result,
			Runnable nativeCooldown) {
		if (caster == null) return;
		Anchor anchor = ANCHORS.get(key(caster, kind));
		DeathAttempt death = DEATHS.get(caster.getUUID());
		// A body anchor ended by death keeps its cooldown pending until the rescue attempt is resolved
		if (kind == Kind.BODY && result == RecastResult.DEATH && death != null && death.anchor == anchor
				&& matches(anchor, recast) && !death.consumed) {
			death.nativeCooldown = nativeCooldown;
			return;
		}
		if (anchor != null && matches(anchor, recast)) ANCHORS.remove(anchor.key());
		runCooldown(caster, recast, nativeCooldown);
	}

	/**
	 * The previous context is restored rather than cleared, so a nested call leaves the outer
	 * cooldown context in place.
	 */
	private static void runCooldown(ServerPlayer caster, RecastInstance recast, Runnable nativeCooldown) {
		CooldownContext previous = COOLDOWN_CONTEXT.get();
		COOLDOWN_CONTEXT.set(new CooldownContext(caster, recast));
		try {
			nativeCooldown.run();
		} finally {
			if (previous == null) COOLDOWN_CONTEXT.remove(); else COOLDOWN_CONTEXT.set(previous);
		}
	}

	private static void runDeferredCooldown(DeathAttempt death) {
		Runnable callback = death.nativeCooldown;
		// Cleared before running, so the callback can run at most once.
		death.nativeCooldown = null;
		if (callback != null) runCooldown(death.anchor.owner(), death.recast, callback);
	}

	private static void finishDeaths(ServerLevel level) {
		for (DeathAttempt death : new ArrayList<>(DEATHS.values())) {
			Anchor anchor = death.anchor;
			if (anchor.level() != level) continue;
			// The two-argument remove drops the entry only if it is still this attempt.
			DEATHS.remove(anchor.owner().getUUID(), death);
			// The death was cancelled elsewhere and rescue never ran, so the player lived: the
			// saved recast is put back if it is gone, the deferred cooldown is dropped, and the
			// anchor stays.
			if (!death.consumed && death.event.isCanceled() && anchor.owner().isAlive() && !anchor.owner().isRemoved()
					&& anchor.owner().level() == level && ANCHORS.get(anchor.key()) == anchor
					&& now(anchor) < anchor.expires()) {
				if (recast(anchor.owner(), anchor.spell()) == null)
					MagicData.getPlayerMagicData(anchor.owner()).getPlayerRecasts().addRecast(death.recast, MagicData.getPlayerMagicData(anchor.owner()));
				death.nativeCooldown = null;
				continue;
			}
			// Otherwise the anchor is removed, if it is still this one, and the held cooldown is
			// finally applied.
			ANCHORS.remove(anchor.key(), anchor);
			runDeferredCooldown(death);
		}
	}

	/**
	 * The recast stores the tier as its level, so the ratio is taken against tier 1. For example,
	 * body tier 3 gives 60/120 = 0.5, turning 200 ticks into 100; target tier 2 gives 35/45 ≈
	 * 0.78.
	 */
	public static void scaleCooldown(SpellCooldownAddedEvent.Pre event) {
		CooldownContext context = COOLDOWN_CONTEXT.get();
		if (context == null || event.getEntity() != context.player()
				|| !event.getSpell().getSpellId().equals(context.recast().getSpellId())) return;
		Kind kind = event.getSpell() == spell(Kind.BODY) ? Kind.BODY : Kind.TARGET;
		double ratio = cooldownSeconds(kind, context.recast().getSpellLevel()) / (double) cooldownSeconds(kind, 1);
		event.setEffectiveCooldown(Math.max(0, (int) Math.round(event.getEffectiveCooldown() * ratio)));
	}

	public static void removeEntity(Entity entity) {
		// Cancels every anchor where the entity is the owner or the target, matched by instance.
		for (Anchor anchor : new ArrayList<>(ANCHORS.values()))
			if (anchor.owner() == entity || anchor.target() == entity) cancel(anchor.owner(), anchor.key().kind(), RecastResult.TIMEOUT);
	}

	/**
	 * Matches by UUID, so anchors held under another object for the same player are also
	 * cancelled. It then clears the native recasts of both spells even if no anchor exists.
	 */
	public static void resetPlayer(ServerPlayer player) {
		for (Anchor anchor : new ArrayList<>(ANCHORS.values()))
			if (anchor.owner().getUUID().equals(player.getUUID()) || anchor.target().getUUID().equals(player.getUUID()))
				cancel(anchor.owner(), anchor.key().kind(), RecastResult.TIMEOUT);
		for (Kind kind : Kind.values()) removeNative(player, spell(kind), RecastResult.TIMEOUT);
	}

	/**
	 * The target's current box is shifted to the anchored position and tested against the chunk's
	 * 16-block X/Z span. For example, chunk (2,3) covers x 32..47, so the test is maxX >= 32 &&
	 * minX < 48. The anchor is also cancelled if the target or owner is in that chunk now.
	 */
	public static void unloadChunk(ServerLevel level, ChunkPos chunk) {
		for (Anchor anchor : new ArrayList<>(ANCHORS.values())) {
			if (anchor.level() != level) continue;
			var currentPosition = anchor.target().position(); Vec3 anchoredPosition = anchor.snapshot().body().position();
			AABB currentBox = anchor.target().getBoundingBox();
			AABB targetBox = currentBox.move(anchoredPosition.subtract(currentPosition));
			boolean destination = targetBox.maxX >= chunk.getMinBlockX() && targetBox.minX < chunk.getMinBlockX() + 16
					&& targetBox.maxZ >= chunk.getMinBlockZ() && targetBox.minZ < chunk.getMinBlockZ() + 16;
			if (destination
					|| new ChunkPos(anchor.target().blockPosition()).equals(chunk) || new ChunkPos(anchor.owner().blockPosition()).equals(chunk))
				cancel(anchor.owner(), anchor.key().kind(), RecastResult.TIMEOUT);
		}
	}
	/**
	 * Cancels every anchor stored for that level.
	 */
	public static void clearLevel(ServerLevel level) { for (Anchor anchor : new ArrayList<>(ANCHORS.values())) if (anchor.level() == level) cancel(anchor.owner(), anchor.key().kind(), RecastResult.TIMEOUT); }
	public static void clearAll() {
		for (Anchor anchor : new ArrayList<>(ANCHORS.values())) cancel(anchor.owner(), anchor.key().kind(), RecastResult.TIMEOUT);
		ANCHORS.clear();
		// Pending deferred cooldowns are applied before the death records are discarded.
		for (DeathAttempt death : new ArrayList<>(DEATHS.values())) runDeferredCooldown(death);
		DEATHS.clear(); IN_FLIGHT.clear(); COOLDOWN_CONTEXT.remove();
	}
	/**
	 * Shows the red unsafe-rewind text on the player's action bar.
	 */
	private static void unavailable(ServerPlayer player) {
		player.displayClientMessage(Component.translatable("message.irons_chronomancy.rewind_unsafe").withStyle(ChatFormatting.RED), true);
	}
	/**
	 * Additional cast data linking a prepare call to castPrepared; recall tells the two cast paths
	 * apart, and token must equal the live anchor's token for a recall.
	 */
	private static final class Prepared implements ICastData {
		private final ServerPlayer owner;
		private final LivingEntity target;
		private final Kind kind;
		private final UUID token;
		private final boolean recall;
		private boolean used;
		private Prepared(ServerPlayer owner, LivingEntity target, Kind kind, UUID token, boolean recall) {
			this.owner = owner; this.target = target; this.kind = kind; this.token = token; this.recall = recall;
		}
		@Override
		public void reset() { used = true; }
	}
}
