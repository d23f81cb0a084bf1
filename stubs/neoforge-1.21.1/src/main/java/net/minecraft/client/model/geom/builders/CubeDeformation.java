// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.geom.builders.CubeDeformation: how far a box grows on each side.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0);

    public CubeDeformation extend(float amount) {
        return new CubeDeformation(grow + amount);
    }
}
