// Stand-in for Minecraft 1.21.1 net.minecraft.util.Unit: the single "present" value.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
