/*
 * Heals a friendly living target for 40% of its maximum health and also feeds it if it is a
 * player. Before the cast, a crouching caster picks itself; otherwise SpellTargeting stores a
 * friendly entity within the level-scaled range as cast data. On completion the server resolves
 * that target again, and restoreAlly revalidates it before healing, particles and sound.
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

/** Restores health, and food for players, to the caster or a friendly target. */
public final class PreparedCutBackSpell extends BaseTimeSpell {
    public static final float HEAL_FRACTION = 0.40f;

    public PreparedCutBackSpell() {
        super("prepared_cut_back", SpellRarity.COMMON, 30.0, 60, 0, 30, CastType.LONG, 5, -5, 0);
    }

    /**
     * Clamps the level to 1..5 and adds 4 blocks for each level above 1, so level 1 gives 8, level
     * 3 gives 16, and level 5 or higher gives 24.
     */
    public static double supportRange(int spellLevel) {
        int level = Math.max(1, Math.min(5, spellLevel));
        return 8.0 + (level - 1) * 4.0;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The 8 shown here is the same food amount passed to eat in restoreAlly, so the two values
        // must change together.
        return List.of(
                Component.translatable("ui.irons_chronomancy.restoration",
                        Math.round(HEAL_FRACTION * 100), 8),
                Component.translatable("ui.irons_chronomancy.range", supportRange(spellLevel)),
                Component.translatable("ui.irons_chronomancy.restoration_targeting")
        );
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        // Self-targeting needs FriendlyTargeting to count the caster as friendly to itself; if it
        // does not, a crouching caster falls through to normal acquisition.
        if (caster.isShiftKeyDown() && FriendlyTargeting.isFriendly(caster, caster)) {
            playerMagicData.setAdditionalCastData(new EntityTargetCastData(caster));
            return true;
        }
        return SpellTargeting.acquire(level, caster, playerMagicData, this, supportRange(spellLevel),
                target -> FriendlyTargeting.isFriendly(caster, target), false);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Healing runs only on the server and only when pre-cast targeting stored an
        // EntityTargetCastData, but the parent onCast runs in every case.
        if (level instanceof ServerLevel serverLevel
                && playerMagicData.getAdditionalCastData() instanceof EntityTargetCastData data) {
            LivingEntity target = data.resolve(serverLevel);
            if (restoreAlly(caster, target, supportRange(spellLevel))) {
                TemporalVisuals.restoration(serverLevel, target);
                serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(),
                        ModSounds.TEMPORAL_RESTORATION.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
            }
        }
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /** Re-checks the target at completion before healing it. */
    public static boolean restoreAlly(LivingEntity caster, LivingEntity target, double range) {
        if (!FriendlyTargeting.validSupportCompletion(caster, target, range)) return false;
        // Heals by a fraction of the target's own maximum health, so a 20-health target gains 8
        // and a 40-health target gains 16.
        target.heal(target.getMaxHealth() * HEAL_FRACTION);
        if (target instanceof Player ally) ally.getFoodData().eat(8, 0.5f);
        return true;
    }
}
