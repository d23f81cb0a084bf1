// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 CastType: how a spell is cast (instantly or after a cast time).
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    NONE,
    INSTANT,
    LONG,
    CONTINUOUS;

    /** A cast that lasts while the use button is held (released: cancelled). */
    public boolean holdToCast() {
        return this == LONG || this == CONTINUOUS;
    }
}
