// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.CampfireBlock (SRG names): a campfire, lit by default.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluids;

public class CampfireBlock extends Block {
    public static final BooleanProperty f_51227_ = BooleanProperty.m_61465_("lit");

    public CampfireBlock() {
        super(true, Fluids.f_76191_);
        m_49959_(m_49966_().m_61124_(f_51227_, true));
    }
}
