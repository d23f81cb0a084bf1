/*
 * Checks that the temporal mining speed attribute scales dig speed. After a level-1 speedup cast,
 * the player's break speed on stone must equal the speed measured before the cast times the
 * attribute value, within 1e-5. The factor must also exceed 1.0, so the equality is not met
 * trivially.
 */
package net.quabedex.irons_chronomancy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MiningSpeedTest {
    @Test
    void temporalMiningSpeedMultipliesBreakSpeed() throws Exception {
        TestWorld w = TestWorld.start();
        BlockState stone = Blocks.STONE.defaultBlockState();
        float before = w.player.getDigSpeed(stone, BlockPos.ZERO);
        assertTrue(w.cast(ModSpells.SPEEDUP, 1));
        double factor = w.player.getAttributeValue(ModAttributes.TEMPORAL_MINING_SPEED);
        assertTrue(factor > 1.0);
        assertEquals(before * factor, w.player.getDigSpeed(stone, BlockPos.ZERO), 1e-5);
    }
}
