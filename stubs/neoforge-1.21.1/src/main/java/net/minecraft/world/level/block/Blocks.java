// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.Blocks: the vanilla blocks the mod and its tests name.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

/**
 * Only twelve of Minecraft's blocks, each reduced to a collision flag and a fluid.
 */
public class Blocks {
    public static final Block AIR = new Block(false, Fluids.EMPTY);
    public static final Block STONE = new Block(true, Fluids.EMPTY);
    public static final Block LAVA = new Block(false, Fluids.LAVA);
    public static final Block LAVA_CAULDRON = new Block(true, Fluids.EMPTY);
    public static final Block FIRE = new Block(false, Fluids.EMPTY);
    public static final Block SOUL_FIRE = new Block(false, Fluids.EMPTY);
    public static final Block MAGMA_BLOCK = new Block(true, Fluids.EMPTY);
    public static final Block CACTUS = new Block(true, Fluids.EMPTY);
    public static final Block WITHER_ROSE = new Block(false, Fluids.EMPTY);
    public static final Block SWEET_BERRY_BUSH = new Block(false, Fluids.EMPTY);
    public static final Block POWDER_SNOW = new Block(false, Fluids.EMPTY);
    public static final Block CAMPFIRE = new CampfireBlock();
}
