// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.BlockState (SRG names): a block with property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block block) {
        return this.block == block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public boolean hasCollision() {
        return block.hasCollision();
    }

    public FluidState m_60819_() {
        return block.getFluid().m_76145_();
    }

    /**
     * Ignores the level, position and face and uses the block's collision flag, whereas Minecraft
     * tests that face of the collision shape.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return block.hasCollision();
    }

    /**
     * An absent property gives null here, where Minecraft throws.
     */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }
}
