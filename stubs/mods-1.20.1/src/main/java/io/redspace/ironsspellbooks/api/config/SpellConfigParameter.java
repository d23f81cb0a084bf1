// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SpellConfigParameter: a named per-spell config value (key as in the spell's config file) with its fallback default; the built-in ones.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.resources.ResourceLocation;

public record SpellConfigParameter<T>(ResourceLocation key, T defaultValue) {
    public static final SpellConfigParameter<Boolean> ENABLED = builtIn("enabled", true);
    public static final SpellConfigParameter<ResourceLocation> SCHOOL = builtIn("school", null);
    public static final SpellConfigParameter<Integer> MAX_LEVEL = builtIn("max_level", 1);
    public static final SpellConfigParameter<SpellRarity> MIN_RARITY = builtIn("min_rarity", SpellRarity.COMMON);
    public static final SpellConfigParameter<Double> COOLDOWN_IN_SECONDS = builtIn("cooldown_in_seconds", 0.0);
    public static final SpellConfigParameter<Boolean> ALLOW_CRAFTING = builtIn("allow_crafting", true);
    public static final SpellConfigParameter<Double> MANA_MULTIPLIER = builtIn("mana_multiplier", 1.0);
    public static final SpellConfigParameter<Double> POWER_MULTIPLIER = builtIn("power_multiplier", 1.0);

    private static <T> SpellConfigParameter<T> builtIn(String name, T defaultValue) {
        return new SpellConfigParameter<>(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name), defaultValue);
    }
}
