/*
 * Epic long-cast self buff with two levels. The pre-cast check refuses while a borrowed effect is
 * already active and tells players why. Otherwise it allows the cast only on a server level.
 * onCast takes a level-scaled factor from ProductionUtilityScaling and applies it through
 * TemporalModifierManager, with fixed boost and lock durations and a payback factor from config.
 * The aura and sound follow only if that succeeds.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.time.TemporalModifierManager;
import net.quabedex.irons_chronomancy.time.TemporalVisuals;

public final class BorrowedTimeSpell extends BaseTimeSpell {
    public BorrowedTimeSpell() {
        // Cooldown 50 s, cast time 8, mana 55 rising by 15, so level 2 costs 70 before the mana
        // multiplier.
        super("borrowed_time", SpellRarity.EPIC, 50, 55, 1, 8, CastType.LONG,
                2, 15, 0);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return ProductionUtilityScaling.info(this, spellLevel);
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        // Checked first, so an active borrowed effect blocks the cast on any side, while only
        // players get the red action-bar message.
        if (TemporalModifierManager.hasBorrowed(caster)) {
            if (caster instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable("message.irons_chronomancy.borrowed_active")
                        .withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        // With no active effect, the cast is allowed only when this check runs on a ServerLevel.
        return level instanceof ServerLevel;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData magicData) {
        if (level instanceof ServerLevel serverLevel) {
            double factor = ProductionUtilityScaling.borrowedFactor(this, spellLevel);
            // If applyBorrowed reports failure, the method returns at once, which skips the aura,
            // the sound and the super.onCast call below.
            if (!TemporalModifierManager.applyBorrowed(serverLevel, caster, factor, ProductionUtilityScaling.BORROWED_BOOST_TICKS,
                    SpellConfigParameters.paybackFactor(this), ProductionUtilityScaling.BORROWED_LOCK_TICKS)) {
                return;
            }
            // The server tick count is passed with the factor to the aura visual.
            TemporalVisuals.timedAura(serverLevel, caster, factor,
                    serverLevel.getServer().getTickCount());
            serverLevel.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                    ModSounds.BORROWED_BOOST.get(), SoundSource.PLAYERS, 0.75F, 1.0F);
        }
        // Reached after a successful application, and also on any non-server level.
        super.onCast(level, spellLevel, caster, source, magicData);
    }
}
