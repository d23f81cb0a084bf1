// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.border.WorldBorder (SRG names): the square border of a level (vanilla default size).
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private final double size = 5.9999968E7;

    public boolean m_61935_(AABB box) {
        double half = size / 2.0;
        return box.f_82291_ > -half && box.f_82288_ < half && box.f_82293_ > -half && box.f_82290_ < half;
    }
}
