// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.Tiers: the vanilla tool tiers (diamond).
package net.minecraft.world.item;

public enum Tiers implements Tier {
    DIAMOND(3.0f);

    private final float damage;

    Tiers(float damage) {
        this.damage = damage;
    }

    @Override
    public float getAttackDamageBonus() {
        return damage;
    }
}
