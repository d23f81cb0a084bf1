// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.border.WorldBorder: the square border of a level (vanilla default size).
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

public class WorldBorder {
    /**
     * Fixed here; Minecraft's border can move and resize.
     */
    private final double size = 5.9999968E7;

    public boolean isWithinBounds(AABB box) {
        double half = size / 2.0;
        return box.maxX > -half && box.minX < half && box.maxZ > -half && box.minZ < half;
    }
}
