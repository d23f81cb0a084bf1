/*
 * Casts speedup at level 1 and checks that the resulting temporal mining speed attribute scales
 * getDigSpeed on stone by exactly that factor.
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
        BlockState stone = Blocks.f_50069_.m_49966_();
        BlockPos pos = new BlockPos(0, 0, 0);
        float before = w.player.getDigSpeed(stone, pos);
        assertTrue(w.cast(ModSpells.SPEEDUP, 1));
        double factor = w.player.m_21133_(ModAttributes.TEMPORAL_MINING_SPEED.get());
        assertTrue(factor > 1.0);
        // Expected speed is the before-value times the attribute within 1e-5, so a factor of 1.5
        // would turn 1.0 into 1.5.
        assertEquals(before * factor, w.player.getDigSpeed(stone, pos), 1e-5);
    }
}
