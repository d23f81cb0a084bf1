// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Blocks (SRG names): the vanilla blocks the mod and its tests name.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

/**
 * None of these blocks is registered, unlike Minecraft's, whose fields go into the block registry
 * as the class loads.
 */
public class Blocks {
    public static final Block f_50016_ = new Block(false, Fluids.f_76191_);
    public static final Block f_50069_ = new Block(true, Fluids.f_76191_);
    public static final Block f_49991_ = new Block(false, Fluids.f_76195_);
    public static final Block f_152477_ = new Block(true, Fluids.f_76191_);
    public static final Block f_50083_ = new Block(false, Fluids.f_76191_);
    public static final Block f_50084_ = new Block(false, Fluids.f_76191_);
    public static final Block f_50450_ = new Block(true, Fluids.f_76191_);
    public static final Block f_50128_ = new Block(true, Fluids.f_76191_);
    public static final Block f_50070_ = new Block(false, Fluids.f_76191_);
    public static final Block f_50685_ = new Block(false, Fluids.f_76191_);
    public static final Block f_152499_ = new Block(false, Fluids.f_76191_);
    public static final Block f_50683_ = new CampfireBlock();
}
