// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SpellRarity: spell rarity tiers from COMMON to LEGENDARY.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC,
    LEGENDARY
}
