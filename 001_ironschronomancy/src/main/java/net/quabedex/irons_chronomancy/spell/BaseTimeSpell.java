/*
 * Shared base for every time-school spell: it fixes the registry id, rarity, cooldown, maximum
 * level and time-school resource once in the constructor, and scales mana and power per level.
 * Scroll casts are routed through the spellbook path both when the cast is checked and when it
 * runs, so scrolls cost the same resources. Subclasses inherit a clamped 0-to-1 level progression
 * and a mana cost capped at the maximum level and scaled by the configured multiplier.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.config.SpellConfigParameter;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.registry.ModSchools;

public abstract class BaseTimeSpell extends AbstractSpell {
	private final ResourceLocation id;
	private final DefaultConfig config;
	private final CastType castType;
	/**
	 * Single-level form: maximum level 1 with no per-level growth in mana or power.
	 */
	protected BaseTimeSpell(String path, SpellRarity rarity, double cooldownSeconds,
							int mana, int power, int castTime, CastType castType) { this(path, rarity, cooldownSeconds, mana, power, castTime, castType, 1, 0, 0); }
	protected BaseTimeSpell(String path, SpellRarity rarity, double cooldownSeconds,
							int mana, int power, int castTime, CastType castType,
							int maxLevel, int manaPerLevel, int powerPerLevel) {
		this.id = IronsChronomancy.id(path);
		// Maximum level is clamped to at least 1, so a zero or negative argument still yields a
		// castable spell.
		this.config = new DefaultConfig().setMinRarity(rarity)
			.setSchoolResource(ModSchools.TIME_RESOURCE).setMaxLevel(Math.max(1, maxLevel)).setCooldownSeconds(cooldownSeconds)
			.setAllowCrafting(true).build();
		// These are inherited AbstractSpell fields that the library reads when it computes mana
		// and power.
		this.baseManaCost = mana;
		this.manaCostPerLevel = manaPerLevel;
		this.baseSpellPower = power;
		this.spellPowerPerLevel = powerPerLevel;
		this.castTime = castTime;
		this.castType = castType;
	}

	// Scroll casts pay resources as if cast from a spellbook
	private static CastSource resourceSource(CastSource source) { return source == CastSource.SCROLL ? CastSource.SPELLBOOK : source; }
	@Override public CastResult canBeCastedBy(int level, CastSource source, MagicData data, Player player) {
		return super.canBeCastedBy(level, resourceSource(source), data, player);
	}
	@Override
	public void castSpell(Level level, int spellLevel, ServerPlayer player, CastSource source, boolean triggerCooldown) {
		var magicData = MagicData.getPlayerMagicData(player);
		// When a scroll is cast while a recast of this spell is still pending, the recorded
		// casting item is reset before the cast proceeds as a spellbook cast.
		if (source == CastSource.SCROLL && magicData.getPlayerRecasts().hasRecastForSpell(this))
			magicData.setPlayerCastingItem(ItemStack.f_41583_);
		super.castSpell(level, spellLevel, player, resourceSource(source), triggerCooldown);
	}
	/**
	 * Maps level 1 to 0 and the maximum level to 1, clamping outside values. With a maximum of 10,
	 * level 4 gives 3/9 = 0.333. With a maximum of 1 the divisor is held at 1, so the result is
	 * always 0.
	 */
	protected final double levelProgression(int spellLevel) { return Math.max(0, Math.min(1, (spellLevel - 1.0) / Math.max(1, getMaxLevel() - 1))); }
	@Override
	public int getManaCost(int spellLevel) {
		// Levels above the maximum pay the maximum level's cost. Chronal Bolt (base 10, +2 per
		// level, max 10) costs 16 at level 4 and 28 at level 12.
		int paidLevel = Math.max(1, Math.min(spellLevel, Math.max(1, getMaxLevel())));
		// The 1L promotes the product to long, so a large per-level cost cannot overflow int here.
		long base = baseManaCost + manaCostPerLevel * (paidLevel - 1L);
		double multiplier = SpellConfigManager.getSpellConfigValue(this, SpellConfigParameter.MANA_MULTIPLIER);
		// A negative multiplier becomes 0 and a non-finite one becomes 1, and a negative base is
		// floored at 0.
		double scaled = Math.max(0, base) * (Double.isFinite(multiplier) ? Math.max(0, multiplier) : 1);
		// Results above Integer.MAX_VALUE are capped before truncation to int.
		return (int) Math.min(Integer.MAX_VALUE, scaled);
	}
	@Override public ResourceLocation getSpellResource() { return id; }
	@Override public DefaultConfig getDefaultConfig() { return config; }
	public CastType getCastType() { return castType; }
	public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) { return TimeSpellInfo.describe(this, spellLevel, caster); }
	/**
	 * No finish sound by default; subclasses may override.
	 */
	public Optional<SoundEvent> getCastFinishSound() { return Optional.empty(); }
}
