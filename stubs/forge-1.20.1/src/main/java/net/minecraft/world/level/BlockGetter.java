// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.BlockGetter (SRG names): something blocks can be read from.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);
}
