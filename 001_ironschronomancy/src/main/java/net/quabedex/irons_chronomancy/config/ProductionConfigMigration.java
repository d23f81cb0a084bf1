/*
 * Merges a spell's saved JSON config with newly generated defaults, adding missing settings and
 * moving untouched values to the new defaults while keeping edited ones. merge reads the stored
 * metadata (schema version, last generated defaults, preserve flag and customized key set). When
 * there is no stored defaults snapshot it falls back to built-in legacy defaults, then walks the
 * new defaults and rewrites the metadata for generated files. initial writes the same metadata for
 * a brand-new file. Keys starting with an underscore are metadata and are never merged as
 * settings.
 */
package net.quabedex.irons_chronomancy.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ProductionConfigMigration {
    public static final int SCHEMA = 3;
    public static final String GENERATED = "_chronomancy_generated_defaults";
    public static final String VERSION = "_chronomancy_schema";
    public static final String PRESERVE = "_chronomancy_preserve_defaults";
    public static final String CUSTOMIZED = "_chronomancy_customized_keys";
    private static final String PREFIX = "irons_spellbooks:";
    /**
     * This map also decides which spells have legacy defaults: legacyDefaults returns an empty
     * object for any spell id not listed here.
     */
    private static final Map<String, Double> OLD_COOLDOWNS = Map.ofEntries(
            Map.entry("chronal_bolt", 1.25D), Map.entry("paradox", 14D), Map.entry("time_stop", 45D),
            Map.entry("temporal_wall", 16D), Map.entry("body_rewind", 35D), Map.entry("target_rewind", 35D),
            Map.entry("prepared_cut_back", 90D), Map.entry("speedup", 18D), Map.entry("slowdown", 14D),
            Map.entry("dilated_zone", 24D), Map.entry("temporal_anchors", 8D), Map.entry("time_debt", 45D),
            Map.entry("chrono_step", 7D), Map.entry("stasis", 16D), Map.entry("borrowed_time", 50D));
    private static final Map<String, String> OLD_RARITIES = Map.ofEntries(
            Map.entry("chronal_bolt", "common"), Map.entry("paradox", "rare"), Map.entry("time_stop", "epic"),
            Map.entry("temporal_wall", "uncommon"), Map.entry("body_rewind", "rare"),
            Map.entry("target_rewind", "epic"), Map.entry("prepared_cut_back", "epic"),
            Map.entry("speedup", "uncommon"), Map.entry("slowdown", "uncommon"),
            Map.entry("dilated_zone", "rare"), Map.entry("temporal_anchors", "rare"),
            Map.entry("time_debt", "rare"), Map.entry("chrono_step", "uncommon"),
            Map.entry("stasis", "uncommon"), Map.entry("borrowed_time", "epic"));
    private ProductionConfigMigration() { }
    /**
     * rebasedValues counts existing values replaced by a new default, and changed reports whether
     * the returned JSON differs from the input in any way.
     */
    public record Result(JsonObject json, int rebasedValues, boolean changed) { }
    public static Result merge(String spellId, JsonObject existing, JsonObject newDefaults) {
        JsonObject result = existing.deepCopy();
        JsonElement schema = existing.get(VERSION);
        // A file stamped with a schema above 3 is returned as a copy with changed false, so it is
        // not rewritten in this schema's format.
        if (schema instanceof JsonPrimitive p && p.isNumber() && p.getAsInt() > SCHEMA) {
            return new Result(result, 0, false);
        }
        boolean generated = generated(existing);
        boolean preserve = booleanValue(existing.get(PRESERVE));
        JsonObject previous = existing.has(GENERATED) && existing.get(GENERATED).isJsonObject()
                ? existing.getAsJsonObject(GENERATED) : legacyDefaults(spellId);
        Set<String> customized = customizedKeys(existing);
        // Drops customized entries for keys no longer in the file, so a deleted setting is
        // re-added below as an uncustomized default.
        customized.removeIf(customKey -> !result.has(customKey));
        int rebased = 0;
        for (Map.Entry<String, JsonElement> entry : newDefaults.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("_")) {
                continue;
            }
            JsonElement next = entry.getValue();
            // A missing setting always takes the new default, even in hand-written files, and
            // counts as uncustomized.
            if (!result.has(key)) {
                result.add(key, next.deepCopy());
                customized.remove(key);
                continue;
            }
            // Files not recognized as generated only gain missing keys; their existing values and
            // metadata are left alone.
            if (!generated) {
                continue;
            }
            boolean knownCustom = customized.contains(key);
            // A key becomes customized when its value differs from the previous snapshot, or when
            // the snapshot lacks it and the origin of the value is unknown. Once recorded in the
            // customized set it stays customized on later merges, even if the value later matches
            // a default again.
            if (!knownCustom) {
                if (previous.has(key)) {
                    if (!result.get(key).equals(previous.get(key))) {
                        customized.add(key);
                        knownCustom = true;
                    }
                } else {
                    customized.add(key);
                    knownCustom = true;
                }
            }
            // Rebases only values still equal to the old default. Example: old cooldown 14, file
            // 14, new default 12 gives 12 and rebased 1; a file value of 20 was marked customized
            // above and is kept. The preserve flag blocks rebasing but not customized tracking.
            if (!preserve && !knownCustom && previous.has(key) && result.get(key).equals(previous.get(key))
                    && !result.get(key).equals(next)) {
                result.add(key, next.deepCopy());
                rebased++;
            }
        }
        // The snapshot is replaced by the new defaults, so the next merge compares file values
        // against them rather than against the legacy table.
        if (generated) {
            if (newDefaults.has("_comment")) {
                result.add("_comment", newDefaults.get("_comment").deepCopy());
            }
            result.addProperty(VERSION, SCHEMA);
            result.add(GENERATED, withoutMetadata(newDefaults));
            result.add(CUSTOMIZED, customizedJson(customized));
        }
        // Whole-object comparison means metadata-only updates, such as a new schema stamp, also
        // report changed.
        return new Result(result, rebased, !existing.equals(result));
    }
    /**
     * A fresh file starts with its values equal to the snapshot and an empty customized set, so
     * every value can be rebased later.
     */
    public static JsonObject initial(JsonObject defaults) {
        JsonObject result = defaults.deepCopy();
        result.addProperty(VERSION, SCHEMA);
        result.add(GENERATED, withoutMetadata(defaults));
        result.add(CUSTOMIZED, new JsonObject());
        return result;
    }
    private static Set<String> customizedKeys(JsonObject json) {
        Set<String> result = new LinkedHashSet<>();
        if (json.has(CUSTOMIZED) && json.get(CUSTOMIZED).isJsonObject()) {
            json.getAsJsonObject(CUSTOMIZED).entrySet().forEach(entry -> result.add(entry.getKey()));
        }
        return result;
    }
    private static JsonObject customizedJson(Set<String> keys) {
        JsonObject result = new JsonObject();
        keys.forEach(key -> result.addProperty(key, true));
        return result;
    }
    /**
     * Files without a snapshot still count as generated when their comment has the generator
     * prefix; these get the legacy table as their previous defaults.
     */
    private static boolean generated(JsonObject json) {
        if (json.has(GENERATED) && json.get(GENERATED).isJsonObject()) {
            return true;
        }
        JsonElement comment = json.get("_comment");
        return comment instanceof JsonPrimitive p && p.isString()
                && p.getAsString().startsWith("Generated by Iron's Chronomancy;");
    }
    /**
     * Only a JSON boolean true enables the flag; a string "true" or a number does not.
     */
    private static boolean booleanValue(JsonElement value) {
        return value instanceof JsonPrimitive p && p.isBoolean() && p.getAsBoolean();
    }
    private static JsonObject withoutMetadata(JsonObject json) {
        JsonObject result = new JsonObject();
        json.entrySet().stream().filter(e -> !e.getKey().startsWith("_"))
            .forEach(e -> result.add(e.getKey(), e.getValue().deepCopy()));
        return result;
    }
    private static JsonObject legacyDefaults(String spellId) {
        JsonObject result = new JsonObject();
        if (!OLD_COOLDOWNS.containsKey(spellId)) {
            return result;
        }
        result.addProperty(PREFIX + "cooldown_in_seconds", OLD_COOLDOWNS.get(spellId));
        result.addProperty(PREFIX + "min_rarity", OLD_RARITIES.get(spellId));
        // For example, chronal_bolt gets 10, paradox 5 and every other listed spell 1.
        result.addProperty(PREFIX + "max_level", spellId.equals("chronal_bolt") ? 10
                : spellId.equals("paradox") ? 5 : 1);
        result.addProperty(PREFIX + "enabled", true);
        result.addProperty(PREFIX + "allow_crafting", true);
        if (spellId.equals("time_stop")) {
            result.addProperty("irons_chronomancy:time_stop_radius", 10);
            result.addProperty("irons_chronomancy:time_stop_duration_ticks", 100);
        } else if (spellId.equals("stasis")) {
            result.addProperty("irons_chronomancy:duration_ticks", 70);
        }
        // This chain is separate from the time_stop/stasis one, and each id matches at most one
        // branch in each chain.
        if (spellId.equals("time_debt")) {
            result.addProperty("irons_chronomancy:duration_ticks", 200);
            result.addProperty("irons_chronomancy:debt_delay_ticks", 100);
            result.addProperty("irons_chronomancy:first_damage_fraction", 0.5D);
            result.addProperty("irons_chronomancy:debt_repay_fraction", 0.65D);
        } else if (spellId.equals("borrowed_time")) {
            result.addProperty("irons_chronomancy:payback_factor", 0.5D);
            result.addProperty("irons_chronomancy:payback_duration_ticks", 120);
        } else if (spellId.equals("prepared_cut_back")) {
            result.addProperty("irons_chronomancy:health_fraction", 0.3D);
            result.addProperty("irons_chronomancy:mana_fraction", 0.3D);
        }
        return result;
    }
}
