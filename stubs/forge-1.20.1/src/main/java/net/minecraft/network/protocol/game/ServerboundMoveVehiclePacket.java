// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket (SRG names): a client's reported vehicle position.
package net.minecraft.network.protocol.game;

public class ServerboundMoveVehiclePacket {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;

    /**
     * Takes raw values, where Minecraft's constructor copies them from the vehicle entity.
     */
    public ServerboundMoveVehiclePacket(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double m_134200_() {
        return x;
    }

    public double m_134203_() {
        return y;
    }

    public double m_134204_() {
        return z;
    }

    public float m_134205_() {
        return yRot;
    }

    public float m_134206_() {
        return xRot;
    }
}
