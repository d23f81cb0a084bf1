// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 ClientMagicData: the client side's copy of the local player's recasts.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;

public class ClientMagicData {
    private static final PlayerRecasts RECASTS = new PlayerRecasts(null);

    public static PlayerRecasts getRecasts() {
        return RECASTS;
    }
}
