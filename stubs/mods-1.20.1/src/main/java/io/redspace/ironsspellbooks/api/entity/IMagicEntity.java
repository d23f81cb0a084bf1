// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 IMagicEntity: a mob that casts spells.
package io.redspace.ironsspellbooks.api.entity;

public interface IMagicEntity {
    boolean isCasting();

    void cancelCast();
}
