// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.UseAnim: the animation of an item in use.
package net.minecraft.world.item;

/**
 * Vanilla has more animations before BOW, so its ordinal differs.
 */
public enum UseAnim {
    NONE,
    BOW
}
