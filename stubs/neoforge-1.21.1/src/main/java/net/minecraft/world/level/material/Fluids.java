// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.material.Fluids: the vanilla fluids (none and lava).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(null);
    public static final Fluid LAVA = new Fluid(FluidTags.LAVA);
}
