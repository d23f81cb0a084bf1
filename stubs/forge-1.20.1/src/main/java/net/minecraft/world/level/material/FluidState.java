// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.FluidState (SRG names): the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean m_76178_() {
        return fluid == Fluids.f_76191_;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid.m_205067_(tag);
    }
}
