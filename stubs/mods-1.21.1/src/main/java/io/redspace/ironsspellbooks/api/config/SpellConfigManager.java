// Stand-in for Iron's Spells 'n Spellbooks SpellConfigManager: per-spell config values - configured value, else the spell's default.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.events.ModifyDefaultConfigValuesEvent;
import io.redspace.ironsspellbooks.api.events.RegisterConfigParametersEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.NeoForge;

public class SpellConfigManager {
    private static final Map<AbstractSpell, Map<SpellConfigParameter<?>, Object>> DEFAULTS = new HashMap<>();
    private static final Map<AbstractSpell, Map<SpellConfigParameter<?>, Object>> CONFIGURED = new HashMap<>();
    private static List<SpellConfigParameter<?>> parameters;

    @SuppressWarnings("unchecked")
    public static <T> T getSpellConfigValue(AbstractSpell spell, SpellConfigParameter<T> parameter) {
        Map<SpellConfigParameter<?>, Object> configured = CONFIGURED.getOrDefault(spell, Map.of());
        if (configured.containsKey(parameter)) {
            return (T) configured.get(parameter);
        }
        Map<SpellConfigParameter<?>, Object> defaults = defaults(spell);
        if (!defaults.containsKey(parameter)) {
            throw new IllegalArgumentException("Unregistered spell config parameter " + parameter.key());
        }
        return (T) defaults.get(parameter);
    }

    public static <T> void setSpellConfigValue(AbstractSpell spell, SpellConfigParameter<T> parameter, T value) {
        CONFIGURED.computeIfAbsent(spell, s -> new HashMap<>()).put(parameter, value);
    }

    private static Map<SpellConfigParameter<?>, Object> defaults(AbstractSpell spell) {
        Map<SpellConfigParameter<?>, Object> defaults = DEFAULTS.get(spell);
        if (defaults != null) {
            return defaults;
        }
        if (parameters == null) {
            parameters = new ArrayList<>(List.of(SpellConfigParameter.ENABLED, SpellConfigParameter.SCHOOL,
                    SpellConfigParameter.MAX_LEVEL, SpellConfigParameter.MIN_RARITY, SpellConfigParameter.COOLDOWN_IN_SECONDS,
                    SpellConfigParameter.MANA_MULTIPLIER, SpellConfigParameter.POWER_MULTIPLIER));
            NeoForge.EVENT_BUS.post(new RegisterConfigParametersEvent(parameters));
        }
        defaults = new HashMap<>();
        for (SpellConfigParameter<?> parameter : parameters) {
            defaults.put(parameter, parameter.defaultValue());
        }
        DefaultConfig config = spell.getDefaultConfig();
        defaults.put(SpellConfigParameter.ENABLED, config.enabled);
        defaults.put(SpellConfigParameter.SCHOOL, config.schoolResource);
        defaults.put(SpellConfigParameter.MAX_LEVEL, config.maxLevel);
        defaults.put(SpellConfigParameter.MIN_RARITY, config.minRarity);
        defaults.put(SpellConfigParameter.COOLDOWN_IN_SECONDS, config.cooldownInSeconds);
        NeoForge.EVENT_BUS.post(new ModifyDefaultConfigValuesEvent(spell, defaults));
        DEFAULTS.put(spell, defaults);
        return defaults;
    }
}
