// Stand-in for Minecraft 1.21.1 net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket: a client's reported vehicle position.
package net.minecraft.network.protocol.game;

public class ServerboundMoveVehiclePacket {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;

    public ServerboundMoveVehiclePacket(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
