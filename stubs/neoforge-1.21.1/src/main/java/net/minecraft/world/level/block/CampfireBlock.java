// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.CampfireBlock: a campfire, lit by default.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluids;

public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public CampfireBlock() {
        super(true, Fluids.EMPTY);
        // Only LIT is set; Minecraft's campfire also has facing, signal fire and waterlogged.
        registerDefaultState(defaultBlockState().setValue(LIT, true));
    }
}
