// Stand-in for Iron's Spells 'n Spellbooks RecastResult: why a spell's recast window ended.
package io.redspace.ironsspellbooks.capabilities.magic;

public enum RecastResult {
    TIMEOUT,
    USED_ALL_RECASTS,
    COUNTERSPELL,
    DEATH
}
