// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.Fluids (SRG names): the vanilla fluids (none and lava).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid(null);
    public static final Fluid f_76195_ = new Fluid(FluidTags.f_13132_);
}
