// Stand-in for Minecraft 1.20.1 net.minecraft.client.ParticleStatus: the particles video setting.
package net.minecraft.client;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
