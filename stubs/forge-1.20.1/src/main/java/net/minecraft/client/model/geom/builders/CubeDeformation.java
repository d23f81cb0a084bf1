// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.builders.CubeDeformation (SRG names): how far a box grows on each side.
package net.minecraft.client.model.geom.builders;

public final class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0);
    final float grow;

    public CubeDeformation(float grow) { this.grow = grow; }
    public CubeDeformation m_171469_(float amount) { return new CubeDeformation(grow + amount); }
}
