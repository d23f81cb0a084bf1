// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 ICastData: extra data a spell keeps between its pre-cast check and the cast.
package io.redspace.ironsspellbooks.api.spells;

public interface ICastData {
    void reset();
}
