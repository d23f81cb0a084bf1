// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerboundMovePlayerPacket (SRG names): a client's reported position and rotation.
package net.minecraft.network.protocol.game;

/**
 * Built only from values; Minecraft's packets also read from and write to a FriendlyByteBuf.
 */
public abstract class ServerboundMovePlayerPacket {
    protected final double f_134118_;
    protected final double f_134119_;
    protected final double f_134120_;
    protected final float f_134121_;
    protected final float f_134122_;
    protected final boolean f_134123_;
    protected final boolean f_134124_;
    protected final boolean f_134125_;

    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround,
                                          boolean hasPos, boolean hasRot) {
        f_134118_ = x;
        f_134119_ = y;
        f_134120_ = z;
        f_134121_ = yRot;
        f_134122_ = xRot;
        f_134123_ = onGround;
        f_134124_ = hasPos;
        f_134125_ = hasRot;
    }

    public double m_134129_(double fallback) {
        return f_134124_ ? f_134118_ : fallback;
    }

    public double m_134140_(double fallback) {
        return f_134124_ ? f_134119_ : fallback;
    }

    public double m_134146_(double fallback) {
        return f_134124_ ? f_134120_ : fallback;
    }

    public float m_134131_(float fallback) {
        return f_134125_ ? f_134121_ : fallback;
    }

    public float m_134142_(float fallback) {
        return f_134125_ ? f_134122_ : fallback;
    }

    public boolean m_134139_() {
        return f_134123_;
    }

    public static class Pos extends ServerboundMovePlayerPacket {
        public Pos(double x, double y, double z, boolean onGround) {
            super(x, y, z, 0.0F, 0.0F, onGround, true, false);
        }
    }

    public static class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround) {
            super(x, y, z, yRot, xRot, onGround, true, true);
        }
    }

    public static class Rot extends ServerboundMovePlayerPacket {
        public Rot(float yRot, float xRot, boolean onGround) {
            super(0.0, 0.0, 0.0, yRot, xRot, onGround, false, true);
        }
    }
}
