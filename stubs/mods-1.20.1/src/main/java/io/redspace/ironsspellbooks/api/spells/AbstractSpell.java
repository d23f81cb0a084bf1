// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 AbstractSpell: a spell's level scaling and config, and the server cast pipeline (checks, mana, cast time, onCast, cooldown, recasts).
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.config.SpellConfigParameter;
import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    protected int castTime;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    public String getSpellId() {
        return getSpellResource().toString();
    }

    public String getSpellName() {
        return getSpellResource().m_135815_();
    }

    public boolean isEnabled() {
        return SpellConfigManager.getSpellConfigValue(this, SpellConfigParameter.ENABLED);
    }

    public int getMaxLevel() {
        return SpellConfigManager.getSpellConfigValue(this, SpellConfigParameter.MAX_LEVEL);
    }

    public SpellRarity getMinRarity() {
        return SpellConfigManager.getSpellConfigValue(this, SpellConfigParameter.MIN_RARITY);
    }

    public SchoolType getSchoolType() {
        return SchoolRegistry.getSchool(SpellConfigManager.getSpellConfigValue(this, SpellConfigParameter.SCHOOL));
    }

    public SpellRarity getRarity(int spellLevel) {
        int min = getMinRarity().ordinal();
        int maxLevel = getMaxLevel();
        int level = Math.max(1, Math.min(maxLevel, spellLevel));
        int steps = maxLevel <= 1 ? 0 : (level - 1) * (SpellRarity.LEGENDARY.ordinal() - min) / (maxLevel - 1);
        return SpellRarity.values()[min + steps];
    }

    public int getLevelFor(int level, LivingEntity caster) {
        return Math.max(1, Math.min(getMaxLevel(), level));
    }

    public int getManaCost(int spellLevel) {
        double multiplier = SpellConfigManager.getSpellConfigValue(this, SpellConfigParameter.MANA_MULTIPLIER);
        return (int) ((baseManaCost + manaCostPerLevel * (spellLevel - 1)) * multiplier);
    }

    public float getSpellPower(int spellLevel, Entity caster) {
        double power = (baseSpellPower + spellPowerPerLevel * (spellLevel - 1))
                * SpellConfigManager.getSpellConfigValue(this, SpellConfigParameter.POWER_MULTIPLIER);
        if (caster instanceof LivingEntity living) {
            power *= Utils.getAttributeValue(living, AttributeRegistry.SPELL_POWER.get()) * getSchoolType().getPowerFor(living);
        }
        return (float) power;
    }

    public int getEffectiveCastTime(int spellLevel, LivingEntity caster) {
        return (int) Math.round(castTime * reduction(caster, AttributeRegistry.CAST_TIME_REDUCTION.get()));
    }

    public int getEffectiveCooldown(LivingEntity caster) {
        double seconds = SpellConfigManager.getSpellConfigValue(this, SpellConfigParameter.COOLDOWN_IN_SECONDS);
        return (int) Math.round(seconds * 20 * reduction(caster, AttributeRegistry.COOLDOWN_REDUCTION.get()));
    }

    private static double reduction(LivingEntity caster, Attribute attribute) {
        return 2 - Math.min(1.75, Utils.getAttributeValue(caster, attribute));
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(getSchoolType().getCastSound());
    }

    public SpellDamageSource getDamageSource(Entity attacker) {
        return new SpellDamageSource(attacker, attacker, this);
    }

    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData magicData, Player player) {
        if (!isEnabled()) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_disabled"));
        }
        if (castSource.respectsCooldown() && magicData.getPlayerCooldowns().isOnCooldown(this)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_cooldown"));
        }
        if (castSource.consumesMana() && !magicData.getPlayerRecasts().hasRecastForSpell(this)
                && magicData.getMana() < getManaCost(spellLevel)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_mana"));
        }
        return new CastResult(CastResult.Type.SUCCESS);
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
        return true;
    }

    public boolean attemptInitiateCast(ItemStack stack, int spellLevel, Level level, Player player, CastSource castSource,
            boolean triggerCooldown, String castingEquipmentSlot) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        MagicData magicData = MagicData.getPlayerMagicData(serverPlayer);
        if (magicData.isCasting()) {
            return false;
        }
        CastResult result = canBeCastedBy(spellLevel, castSource, magicData, serverPlayer);
        if (!result.isSuccess()) {
            if (result.message != null) {
                serverPlayer.m_5661_(result.message, true);
            }
            return false;
        }
        boolean canceled = MinecraftForge.EVENT_BUS.post(new SpellPreCastEvent(serverPlayer, getSpellId(), spellLevel, getSchoolType(), castSource));
        if (canceled || !checkPreCastConditions(level, spellLevel, serverPlayer, magicData)) {
            magicData.resetCastingState();
            return false;
        }
        int castDuration = getCastType() == CastType.INSTANT ? 0 : getEffectiveCastTime(spellLevel, serverPlayer);
        magicData.initiateCast(this, spellLevel, castDuration, castSource, triggerCooldown, stack);
        if (castDuration <= 0) {
            magicData.finishCast(serverPlayer);
        }
        return true;
    }

    public void castSpell(Level level, int spellLevel, ServerPlayer player, CastSource castSource, boolean triggerCooldown) {
        MagicData magicData = MagicData.getPlayerMagicData(player);
        PlayerRecasts recasts = magicData.getPlayerRecasts();
        boolean recast = recasts.hasRecastForSpell(this);
        if (castSource.consumesMana() && !recast) {
            magicData.setMana(magicData.getMana() - getManaCost(spellLevel));
        }
        onCast(level, spellLevel, player, castSource, magicData);
        if (recast) {
            recasts.decrementRecastCount(getSpellId());
        } else if (triggerCooldown && castSource.respectsCooldown() && !recasts.hasRecastForSpell(this)) {
            addCooldown(player, castSource);
        }
    }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData magicData) {
        getCastFinishSound().ifPresent(sound ->
                level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, SoundSource.PLAYERS, 2.0F, 1.0F));
    }

    public void onRecastFinished(ServerPlayer player, RecastInstance recast, RecastResult result, ICastDataSerializable castData) {
        if (recast.getCastSource().respectsCooldown()) {
            addCooldown(player, recast.getCastSource());
        }
    }

    public void addCooldown(ServerPlayer player, CastSource castSource) {
        SpellCooldownAddedEvent.Pre event = new SpellCooldownAddedEvent.Pre(this, player, getEffectiveCooldown(player), castSource);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            MagicData.getPlayerMagicData(player).getPlayerCooldowns().addCooldown(this, event.getEffectiveCooldown());
        }
    }
}
