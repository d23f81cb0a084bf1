// Stand-in for Iron's Spells 'n Spellbooks SpellConfigManager: per-spell config values - the value in the spell's config
// file (config/irons_spellbooks_spell_config/<namespace>/<spell>.json, read as the server starts), else its default.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.events.ModifyDefaultConfigValuesEvent;
import io.redspace.ironsspellbooks.api.events.RegisterConfigParametersEvent;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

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

    public static Path configFile(AbstractSpell spell) {
        ResourceLocation id = spell.getSpellResource();
        return FMLPaths.CONFIGDIR.get().resolve("irons_spellbooks_spell_config").resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }

    private static JsonElement toJson(Object value) {
        return value instanceof Boolean b ? new JsonPrimitive(b) : value instanceof Number n ? new JsonPrimitive(n)
                : new JsonPrimitive(value instanceof SpellRarity r ? r.name().toLowerCase(Locale.ROOT) : String.valueOf(value));
    }

    private static Object fromJson(JsonElement json, Object defaultValue) {
        return defaultValue instanceof Boolean ? json.getAsBoolean() : defaultValue instanceof Integer ? json.getAsInt()
                : defaultValue instanceof Double ? json.getAsDouble()
                : defaultValue instanceof SpellRarity ? SpellRarity.valueOf(json.getAsString().toUpperCase(Locale.ROOT))
                : defaultValue instanceof ResourceLocation ? ResourceLocation.parse(json.getAsString()) : json.getAsString();
    }

    /** Writes each spell's config file with its defaults when it has none, then reads every file's values. */
    @SubscribeEvent
    public static void loadConfigFiles(ServerAboutToStartEvent event) {
        try {
            for (AbstractSpell spell : SpellRegistry.REGISTRY) {
                Path file = configFile(spell);
                Map<SpellConfigParameter<?>, Object> defaults = defaults(spell);
                if (!Files.exists(file)) {
                    JsonObject json = new JsonObject();
                    defaults.forEach((parameter, value) -> json.add(parameter.key().toString(), toJson(value)));
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
                }
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                Map<SpellConfigParameter<?>, Object> configured = CONFIGURED.computeIfAbsent(spell, s -> new HashMap<>());
                defaults.forEach((parameter, value) -> {
                    JsonElement element = json.get(parameter.key().toString());
                    if (element != null && value != null) configured.put(parameter, fromJson(element, value));
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SubscribeEvent
    public static void forgetConfigFiles(ServerStoppedEvent event) {
        CONFIGURED.clear();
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
