// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 compat.Curios: the curio slot ids Iron's uses.
package io.redspace.ironsspellbooks.compat;

public class Curios {
    public static final String SPELLBOOK_SLOT = "spellbook";
}
