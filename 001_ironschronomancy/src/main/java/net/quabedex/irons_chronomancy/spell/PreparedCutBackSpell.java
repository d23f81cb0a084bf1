/*
 * Heals an allied target, or the caster when m_6144_() holds, by a fixed share of its m_21233_()
 * value, and also calls m_38707_ on a player's m_36324_(). checkPreCastConditions chooses the
 * target and stores it as EntityTargetCastData. onCast then resolves it and revalidates it through
 * restoreAlly before visuals and sound play.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.time.TemporalVisuals;

/** Restores health and, for players, food to an ally. */
public final class PreparedCutBackSpell extends BaseTimeSpell {
    public static final float HEAL_FRACTION = 0.40f;

    public PreparedCutBackSpell() {
        super("prepared_cut_back", SpellRarity.COMMON, 30.0, 60, 0, 30,
                CastType.LONG, 5, -5, 0);
    }

    /**
     * Clamps the level to 1..5 and adds 4 per level above 1, giving 8 to 24. Level 3 gives 16, and
     * level 9 is treated as 5, giving 24.
     */
    public static double supportRange(int level) {
        return 8 + 4 * (Math.max(1, Math.min(5, level)) - 1);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The literals 40 and 8 mirror HEAL_FRACTION and the first argument of m_38707_, so they
        // must change together.
        return List.of(
                Component.m_237110_("ui.irons_chronomancy.restoration", 40, 8),
                Component.m_237110_("ui.irons_chronomancy.range", supportRange(spellLevel)),
                Component.m_237115_("ui.irons_chronomancy.restoration_targeting"));
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel,
            LivingEntity caster, MagicData playerMagicData) {
        // With m_6144_() true, the caster targets itself without a search, provided it passes the
        // validity checks in isFriendly.
        if (caster.m_6144_() && FriendlyTargeting.isFriendly(caster, caster)) {
            playerMagicData.setAdditionalCastData(new EntityTargetCastData(caster));
            return true;
        }
        return SpellTargeting.acquire(
                level, caster, playerMagicData, this, supportRange(spellLevel),
                target -> FriendlyTargeting.isFriendly(caster, target), false);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster,
            CastSource castSource, MagicData playerMagicData) {
        if (level instanceof ServerLevel serverLevel
                && playerMagicData.getAdditionalCastData() instanceof EntityTargetCastData data) {
            // A null result from resolve fails inside restoreAlly, which is why no separate null
            // test appears here. super.onCast runs whether or not anything was restored.
            LivingEntity target = data.resolve(serverLevel);
            if (restoreAlly(caster, target, supportRange(spellLevel))) {
                TemporalVisuals.restoration(serverLevel, target);
                serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        ModSounds.TEMPORAL_RESTORATION.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
            }
        }
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    public static boolean restoreAlly(
            LivingEntity caster, LivingEntity target, double range) {
        if (!FriendlyTargeting.validSupportCompletion(caster, target, range)) return false;
        // The amount is 40 percent of m_21233_(), so 20.0 gives 8.0.
        target.m_5634_(target.m_21233_() * HEAL_FRACTION);
        if (target instanceof Player player) {
            player.m_36324_().m_38707_(8, 0.5f);
        }
        return true;
    }
}
