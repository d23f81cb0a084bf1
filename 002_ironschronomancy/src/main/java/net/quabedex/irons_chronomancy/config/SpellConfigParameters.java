/*
 * Declares the time spells' tuning values as parameters in Iron's per-spell config, each keyed by
 * an id in this mod's namespace with its own default. The register handler adds every parameter in
 * ALL, and the defaults handler swaps in other defaults for some of this mod's spells by their
 * path. The static getters then read the effective value for a given spell, so spell code gets
 * per-spell values through one call.
 */
package net.quabedex.irons_chronomancy.config;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.config.SpellConfigParameter;
import io.redspace.ironsspellbooks.api.events.ModifyDefaultConfigValuesEvent;
import io.redspace.ironsspellbooks.api.events.RegisterConfigParametersEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.quabedex.irons_chronomancy.IronsChronomancy;

/** The time spells' tuning values, kept in Iron's per-spell config. */
public final class SpellConfigParameters {
    /**
     * Each parameter has one default for all spells; defaults() replaces it for the spells it
     * names.
     */
    public static final SpellConfigParameter<Double> TARGET_RANGE = parameter("target_range", 16.0);
    public static final SpellConfigParameter<Double> DAMAGE_MULTIPLIER = parameter("damage_multiplier", 1.0);
    /**
     * An Integer in ticks, unlike the others; the default of 100 ticks is 5 seconds.
     */
    public static final SpellConfigParameter<Integer> DURATION =
            new SpellConfigParameter<>(IronsChronomancy.id("duration_ticks"), 100);
    public static final SpellConfigParameter<Double> FACTOR = parameter("factor", 1.5);
    public static final SpellConfigParameter<Double> PAYBACK_FACTOR = parameter("payback_factor", 0.5);
    public static final SpellConfigParameter<Double> RADIUS = parameter("radius", 6.0);
    public static final SpellConfigParameter<Double> LIVING_FACTOR = parameter("living_factor", 0.5);
    public static final SpellConfigParameter<Double> PROJECTILE_FACTOR = parameter("projectile_factor", 0.25);
    public static final SpellConfigParameter<Double> STEP_DISTANCE = parameter("step_distance", 8.0);
    public static final SpellConfigParameter<Double> WALL_WIDTH = parameter("wall_width", 5.0);
    public static final SpellConfigParameter<Double> WALL_HEIGHT = parameter("wall_height", 3.0);
    /**
     * Only parameters in this list are registered by register(), so a new parameter must be added
     * here as well.
     */
    private static final List<SpellConfigParameter<?>> ALL = List.of(TARGET_RANGE, DAMAGE_MULTIPLIER, DURATION,
            FACTOR, PAYBACK_FACTOR, RADIUS, LIVING_FACTOR, PROJECTILE_FACTOR, STEP_DISTANCE, WALL_WIDTH, WALL_HEIGHT);

    private SpellConfigParameters() {}

    private static SpellConfigParameter<Double> parameter(String path, double defaultValue) {
        return new SpellConfigParameter<>(IronsChronomancy.id(path), defaultValue);
    }

    @SubscribeEvent
    public static void register(RegisterConfigParametersEvent event) {
        ALL.forEach(event::register);
    }

    /** Defaults that differ from a parameter's own, per spell. */
    @SubscribeEvent
    public static void defaults(ModifyDefaultConfigValuesEvent event) {
        // Spells from other namespaces keep their defaults unchanged.
        if (!event.getSpell().getSpellResource().getNamespace().equals(IronsChronomancy.MOD_ID)) return;
        // Changes by path, for example stasis to 70 ticks (3.5 seconds), speedup to 160,
        // dilated_zone and temporal_wall to 200, and time_stop to a radius of 10.
        switch (event.getSpell().getSpellResource().getPath()) {
            case "chronal_bolt" -> event.setDefaultValue(TARGET_RANGE, 24.0);
            case "slowdown" -> event.setDefaultValue(FACTOR, 0.5);
            case "speedup" -> event.setDefaultValue(DURATION, 160);
            case "dilated_zone", "temporal_wall" -> event.setDefaultValue(DURATION, 200);
            case "time_stop" -> event.setDefaultValue(RADIUS, 10.0);
            case "stasis" -> event.setDefaultValue(DURATION, 70);
            // Any other spell of this mod keeps each parameter's own default.
            default -> { }
        }
    }

    /**
     * Each getter returns the configured value for the given spell, so timeStop's radius reads 10
     * unless the config sets another value.
     */
    public static double targetRange(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, TARGET_RANGE); }
    public static double damageMultiplier(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, DAMAGE_MULTIPLIER); }
    public static int duration(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, DURATION); }
    public static double factor(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, FACTOR); }
    public static double paybackFactor(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, PAYBACK_FACTOR); }
    public static double radius(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, RADIUS); }
    public static double livingFactor(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, LIVING_FACTOR); }
    public static double projectileFactor(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, PROJECTILE_FACTOR); }
    public static double stepDistance(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, STEP_DISTANCE); }
    public static double wallWidth(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, WALL_WIDTH); }
    public static double wallHeight(AbstractSpell spell) { return SpellConfigManager.getSpellConfigValue(spell, WALL_HEIGHT); }
}
