// Stand-in for Iron's Spells 'n Spellbooks IArmorCapeProvider: armour that draws a cape; CapeData is the cloth's lagging position and bob per player.
package io.redspace.ironsspellbooks.item.armor;

import net.minecraft.world.entity.player.Player;

public interface IArmorCapeProvider {
    class CapeData {
        public double xCloakO;
        public double yCloakO;
        public double zCloakO;
        public double xCloak;
        public double yCloak;
        public double zCloak;
        public float oBob;
        public float bob;
        public int lastTick = -1;

        public void moveCloak(Player player) {
            xCloakO = xCloak;
            yCloakO = yCloak;
            zCloakO = zCloak;
            double dx = player.getX() - xCloak;
            double dy = player.getY() - yCloak;
            double dz = player.getZ() - zCloak;
            if (Math.abs(dx) > 10 || Math.abs(dy) > 10 || Math.abs(dz) > 10) {
                xCloak = xCloakO = player.getX();
                yCloak = yCloakO = player.getY();
                zCloak = zCloakO = player.getZ();
            } else {
                xCloak += dx * 0.25;
                yCloak += dy * 0.25;
                zCloak += dz * 0.25;
            }
            oBob = bob;
            float speed = (float) Math.min(0.1, player.getDeltaMovement().horizontalDistance());
            bob += (player.onGround() ? speed - bob : -bob) * 0.4F;
        }
    }
}
