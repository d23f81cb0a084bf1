// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 CastSource: where a cast comes from, and whether it pays mana and respects cooldowns.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    NONE(false),
    SPELLBOOK(true),
    SCROLL(false),
    SWORD(true),
    MOB(false),
    COMMAND(false);

    private final boolean paid;

    CastSource(boolean paid) {
        this.paid = paid;
    }

    public boolean consumesMana() {
        return paid;
    }

    public boolean respectsCooldown() {
        return paid;
    }
}
