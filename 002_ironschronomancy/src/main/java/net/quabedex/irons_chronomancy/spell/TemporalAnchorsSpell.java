/*
 * Chooses one anchor action per cast and leaves storage, teleporting and reachability to
 * TemporalPlayerStateManager. With no anchor it adds one; otherwise a sneaking cast adds or
 * removes depending on canTeleportToSelectedAnchor, and a normal cast tries the teleport. Only
 * server players pass the pre-cast check, and the base onCast runs after whichever branch ran.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.time.TemporalPlayerStateManager;

/**
 * Personal waypoints. A cast returns to the selected anchor (or sets the first one); a
 * sneaking cast sets a new anchor, or removes the selected one when it cannot be reached.
 */
public final class TemporalAnchorsSpell extends BaseTimeSpell {
    public TemporalAnchorsSpell() {
        super("temporal_anchors", SpellRarity.RARE, 8.0, 30, 0, 0, CastType.INSTANT, 3, 5, 0);
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        // Non-players fail here; onCast still checks the type and, for them, only runs the base
        // onCast.
        return caster instanceof ServerPlayer;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData magicData) {
        if (caster instanceof ServerPlayer player) {
            // The first anchor is set even by a sneaking cast.
            if (!TemporalPlayerStateManager.hasAnchor(player)) {
                setAnchor(player, spellLevel);
            } else if (!player.isShiftKeyDown()) {
                // A refused return selects the next anchor for the following cast
                if (!TemporalPlayerStateManager.teleportToSelectedAnchor(player, this)) {
                    TemporalPlayerStateManager.cycleAnchor(player);
                }
            } else if (TemporalPlayerStateManager.canTeleportToSelectedAnchor(player)) {
                setAnchor(player, spellLevel);
            } else {
                TemporalPlayerStateManager.removeSelectedAnchor(player);
            }
        }
        super.onCast(level, spellLevel, caster, source, magicData);
    }

    private static void setAnchor(ServerPlayer player, int spellLevel) {
        // Passes spellLevel + 1, for example 4 for a level-3 cast.
        TemporalPlayerStateManager.addAnchor(player, spellLevel + 1);
        // A null player excludes nobody, so the caster hears the sound as well as players nearby.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.ANCHOR_SET.get(), SoundSource.PLAYERS, 0.65F, 1.0F);
    }
}
