// Stand-in for Iron's Spells 'n Spellbooks ICastData: extra data a spell keeps between its pre-cast check and the cast.
package io.redspace.ironsspellbooks.api.spells;

public interface ICastData {
    void reset();
}
