// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 RecastResult: why a spell's recast window ended.
package io.redspace.ironsspellbooks.capabilities.magic;

public enum RecastResult {
    TIMEOUT,
    USED_ALL_RECASTS,
    COUNTERSPELL,
    DEATH
}
