// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.DefaultPlayerSkin (SRG names): the built-in skin (9 characters, slim or wide) a UUID falls to.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static int index(UUID id) { return Math.floorMod(id.hashCode(), 18); }

    public static ResourceLocation m_118627_(UUID id) {
        int index = index(id);
        return new ResourceLocation("minecraft", "textures/entity/player/" + (index < 9 ? "slim/" : "wide/") + NAMES[index % 9] + ".png");
    }

    public static String m_118629_(UUID id) { return index(id) < 9 ? "slim" : "default"; }
}
