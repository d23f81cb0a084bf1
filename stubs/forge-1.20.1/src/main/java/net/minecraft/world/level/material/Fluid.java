// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.Fluid (SRG names): a kind of fluid and the fluid tag it belongs to.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final TagKey<Fluid> tag;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(TagKey<Fluid> tag) {
        this.tag = tag;
    }

    public boolean m_205067_(TagKey<Fluid> tag) {
        return tag.equals(this.tag);
    }

    public final FluidState m_76145_() {
        return defaultState;
    }
}
