// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Tiers (SRG names): the vanilla tool tiers (diamond).
package net.minecraft.world.item;

public enum Tiers implements Tier {
    DIAMOND(3.0f);

    private final float damage;

    Tiers(float damage) {
        this.damage = damage;
    }

    @Override
    public float m_6631_() {
        return damage;
    }
}
