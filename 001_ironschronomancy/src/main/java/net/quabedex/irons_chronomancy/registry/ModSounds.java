/*
 * Declares every sound event of the mod, each made through the private register(String) helper.
 * That helper turns one string into both the registry path and the id the SoundEvent is built
 * from, so the two always match. Fields sit in blank-line groups whose names tie them to related
 * effects: general casting, time stop, rewind and walls, and debt. register(IEventBus) must be
 * called with the mod bus before any handle resolves. The two register methods are told apart only
 * by their parameter type.
 */
package net.quabedex.irons_chronomancy.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.quabedex.irons_chronomancy.IronsChronomancy;

/** Sound events. */
public final class ModSounds {

    /**
     * Sound events under the mod's namespace, filled only through the helper below.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.f_256840_, "irons_chronomancy");

    /**
     * Used by ModSchools as the Time school's cast sound.
     */
    public static final RegistryObject<SoundEvent> TIME_CAST = register("time_cast");
    public static final RegistryObject<SoundEvent> TIME_ACCELERATE = register("time_accelerate");
    public static final RegistryObject<SoundEvent> TIME_SLOW = register("time_slow");
    public static final RegistryObject<SoundEvent> TIME_FREEZE = register("time_freeze");
    public static final RegistryObject<SoundEvent> TIME_REWIND = register("time_rewind");
    public static final RegistryObject<SoundEvent> TIME_ZONE = register("time_zone");
    public static final RegistryObject<SoundEvent> CHRONAL_BOLT_HIT = register("chronal_bolt_hit");
    public static final RegistryObject<SoundEvent> PARADOX_MARK = register("paradox_mark");
    public static final RegistryObject<SoundEvent> PARADOX_RUPTURE = register("paradox_rupture");
    public static final RegistryObject<SoundEvent> CHRONAL_BOLT_CAST = register("chronal_bolt_cast");

    /**
     * Same helper, same rule: each field's string is its id, so a typo here breaks the link to its
     * sound resource.
     */
    public static final RegistryObject<SoundEvent> TIME_STOP_ACTIVATE = register("time_stop_activate");
    public static final RegistryObject<SoundEvent> TIME_STOP_TICK = register("time_stop_tick");
    public static final RegistryObject<SoundEvent> STASIS_ACTIVATE = register("stasis_activate");

    /**
     * Each name must be unique, because registering the same path twice in one register would
     * clash.
     */
    public static final RegistryObject<SoundEvent> CHRONO_STEP = register("chrono_step");
    public static final RegistryObject<SoundEvent> BODY_REWIND = register("body_rewind");
    public static final RegistryObject<SoundEvent> TARGET_REWIND = register("target_rewind");
    public static final RegistryObject<SoundEvent> ANCHOR_SET = register("anchor_set");
    public static final RegistryObject<SoundEvent> TEMPORAL_RESTORATION = register("temporal_restoration");
    public static final RegistryObject<SoundEvent> TEMPORAL_WALL_RAISE = register("temporal_wall_raise");
    public static final RegistryObject<SoundEvent> TEMPORAL_WALL_CONTACT = register("temporal_wall_contact");

    /**
     * Last group; adding a sound only needs one more field here, because the helper handles the
     * id.
     */
    public static final RegistryObject<SoundEvent> DEBT_BORROW = register("debt_borrow");
    public static final RegistryObject<SoundEvent> DEBT_REPAYMENT = register("debt_repayment");
    public static final RegistryObject<SoundEvent> DEBT_TICK = register("debt_tick");
    public static final RegistryObject<SoundEvent> BORROWED_BOOST = register("borrowed_boost");
    public static final RegistryObject<SoundEvent> BORROWED_WARNING = register("borrowed_warning");
    public static final RegistryObject<SoundEvent> BORROWED_LOCK = register("borrowed_lock");

    private ModSounds() {
    }

    /**
     * Overload of register: this one takes a name and returns a handle, while register(IEventBus)
     * attaches the whole register.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        // The lambda captures name, so each supplier builds its own event from
        // IronsChronomancy.id(name) when the register fires.
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(IronsChronomancy.id(name)));
    }

    /**
     * Call once with the mod bus; any field's get() before registration has nothing to return.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
