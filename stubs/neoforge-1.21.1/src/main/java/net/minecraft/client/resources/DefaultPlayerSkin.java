// Stand-in for Minecraft 1.21.1 net.minecraft.client.resources.DefaultPlayerSkin: the built-in skin (9 characters, slim or wide) a UUID falls to.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    public static PlayerSkin get(UUID id) {
        int index = Math.floorMod(id.hashCode(), 18);
        boolean slim = index < 9;
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + (slim ? "slim/" : "wide/")
                + NAMES[index % 9] + ".png"), null, slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }
}
