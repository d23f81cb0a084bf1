// Stand-in for Minecraft 1.20.1 net.minecraft.core.SectionPos (SRG names): section (16-block) coordinate helpers.
package net.minecraft.core;

public class SectionPos {
    public static int m_123171_(int coord) {
        return coord >> 4;
    }
}
