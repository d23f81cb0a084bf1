// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Block (SRG names): a kind of block (full-cube collision or none, an optional fluid).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    private final boolean hasCollision;
    private final Fluid fluid;
    private BlockState defaultState = new BlockState(this, Map.of());

    /**
     * Minecraft's constructor takes Properties instead.
     */
    public Block(boolean hasCollision, Fluid fluid) {
        this.hasCollision = hasCollision;
        this.fluid = fluid;
    }

    protected final void m_49959_(BlockState state) {
        defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    public Fluid getFluid() {
        return fluid;
    }
}
