// Stand-in for Minecraft 1.21.1 net.minecraft.core.SectionPos: section (16-block) coordinate helpers.
package net.minecraft.core;

public class SectionPos {
    public static int blockToSectionCoord(int coord) {
        return coord >> 4;
    }

    public static int blockToSectionCoord(double coord) {
        return blockToSectionCoord((int) Math.floor(coord));
    }
}
