/*
 * A targeted curse that picks a harmable enemy before the cast, then resolves it again when the
 * cast completes. It repeats the harm, range and line-of-sight checks before handing the target to
 * TemporalCombatManager.markParadox. Range always comes straight from the configured target range,
 * with no level scaling. The per-echo fraction from fractionPerEcho appears only in the tooltip
 * here.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.time.TemporalCombatManager;

/**
 * A targeted curse that marks a harmable enemy for paradox echoes. The target,
 * range and line of sight are checked again when the cast completes.
 */
public final class ParadoxSpell extends BaseTimeSpell {
    public ParadoxSpell() {
        super("paradox", SpellRarity.RARE, 90.0, 150, 0, 60, CastType.LONG, 5, 30, 0);
    }

    /** Three to seven percent for spell levels 1-5. */
    public static double fractionPerEcho(int spellLevel) {
        // Out-of-range levels are clamped: level 0 gives 0.03 and level 9 gives 0.07.
        int level = Math.max(1, Math.min(5, spellLevel));
        return (level + 2) / 100.0;
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        // Only targets that canHarm accepts for this caster can be acquired within the configured
        // range.
        return SpellTargeting.acquire(level, caster, magicData, this, SpellConfigParameters.targetRange(this),
                target -> FriendlyTargeting.canHarm(caster, target), false, false);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        if (level instanceof ServerLevel serverLevel
                && playerMagicData.getAdditionalCastData() instanceof EntityTargetCastData data) {
            // The stored target may no longer resolve, for example once it has left the level.
            LivingEntity target = data.resolve(serverLevel);
            double range = SpellConfigParameters.targetRange(this);
            // Between cast start and completion the target may have moved, died or changed team,
            // so every check is repeated here. Range is compared squared: 16 blocks allows
            // distanceToSqr up to 256.
            if (target != null
                    && FriendlyTargeting.canHarm(caster, target)
                    && caster.distanceToSqr(target) <= range * range
                    && caster.hasLineOfSight(target)) {
                TemporalCombatManager.markParadox(serverLevel, caster, target, this, spellLevel);
            }
        }
        // The base cast behaviour runs whether or not the mark landed.
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The first figure is the per-echo percentage and the second is three times it: level 3
        // shows 5 and 15.
        return List.of(
                Component.translatable("ui.irons_chronomancy.paradox_percent",
                        String.format(Locale.ROOT, "%.0f", fractionPerEcho(spellLevel) * 100.0),
                        String.format(Locale.ROOT, "%.0f", fractionPerEcho(spellLevel) * 300.0)),
                Component.translatable("ui.irons_chronomancy.paradox_scaling"),
                Component.translatable("ui.irons_chronomancy.range",
                        SpellConfigParameters.targetRange(this)));
    }
}
