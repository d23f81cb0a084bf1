/*
 * Registers 26 sound events through one helper. Each registry name is the field name in lower
 * case, and each event uses the same id. Sounds are variable-range events, so how far they can be
 * heard follows the volume they are played at. Each id needs a matching entry in the mod's sound
 * definitions before any audio can play.
 */
package net.quabedex.irons_chronomancy.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.quabedex.irons_chronomancy.IronsChronomancy;

public final class ModSounds
{
        /**
         * Must stay above the fields below. Static initializers run in textual order, so moving it
         * lower would leave it null when the helper first runs.
         */
        private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "irons_chronomancy");

        /**
         * TIME_CAST is the cast sound given to the time school in ModSchools.
         */
        public static final DeferredHolder<SoundEvent, SoundEvent> TIME_CAST = register("time_cast");
        public static final DeferredHolder<SoundEvent, SoundEvent> TIME_ACCELERATE = register("time_accelerate");
        public static final DeferredHolder<SoundEvent, SoundEvent> TIME_SLOW = register("time_slow");
        public static final DeferredHolder<SoundEvent, SoundEvent> TIME_FREEZE = register("time_freeze");
        public static final DeferredHolder<SoundEvent, SoundEvent> TIME_REWIND = register("time_rewind");
        public static final DeferredHolder<SoundEvent, SoundEvent> TIME_ZONE = register("time_zone");
        public static final DeferredHolder<SoundEvent, SoundEvent> CHRONAL_BOLT_HIT = register("chronal_bolt_hit");
        public static final DeferredHolder<SoundEvent, SoundEvent> PARADOX_MARK = register("paradox_mark");
        public static final DeferredHolder<SoundEvent, SoundEvent> PARADOX_RUPTURE = register("paradox_rupture");
        public static final DeferredHolder<SoundEvent, SoundEvent> CHRONAL_BOLT_CAST = register("chronal_bolt_cast");
        public static final DeferredHolder<SoundEvent, SoundEvent> TIME_STOP_ACTIVATE = register("time_stop_activate");
        public static final DeferredHolder<SoundEvent, SoundEvent> TIME_STOP_TICK = register("time_stop_tick");
        public static final DeferredHolder<SoundEvent, SoundEvent> STASIS_ACTIVATE = register("stasis_activate");
        public static final DeferredHolder<SoundEvent, SoundEvent> CHRONO_STEP = register("chrono_step");
        public static final DeferredHolder<SoundEvent, SoundEvent> BODY_REWIND = register("body_rewind");
        public static final DeferredHolder<SoundEvent, SoundEvent> TARGET_REWIND = register("target_rewind");
        public static final DeferredHolder<SoundEvent, SoundEvent> ANCHOR_SET = register("anchor_set");
        public static final DeferredHolder<SoundEvent, SoundEvent> TEMPORAL_RESTORATION = register("temporal_restoration");
        public static final DeferredHolder<SoundEvent, SoundEvent> TEMPORAL_WALL_RAISE = register("temporal_wall_raise");
        public static final DeferredHolder<SoundEvent, SoundEvent> TEMPORAL_WALL_CONTACT = register("temporal_wall_contact");
        public static final DeferredHolder<SoundEvent, SoundEvent> DEBT_BORROW = register("debt_borrow");
        public static final DeferredHolder<SoundEvent, SoundEvent> DEBT_REPAYMENT = register("debt_repayment");
        public static final DeferredHolder<SoundEvent, SoundEvent> DEBT_TICK = register("debt_tick");
        public static final DeferredHolder<SoundEvent, SoundEvent> BORROWED_BOOST = register("borrowed_boost");
        public static final DeferredHolder<SoundEvent, SoundEvent> BORROWED_WARNING = register("borrowed_warning");
        public static final DeferredHolder<SoundEvent, SoundEvent> BORROWED_LOCK = register("borrowed_lock");

        private ModSounds()
        {
        }

        /**
         * This overload takes a name and registers one sound. The other overload, which takes an
         * event bus, attaches the whole register to that bus.
         */
        private static DeferredHolder<SoundEvent, SoundEvent> register(String name)
        {
                // The lambda captures the name, so the SoundEvent is created only when the
                // registry fires, with an id built from that same name.
                return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(IronsChronomancy.id(name)));
        }

        /**
         * Must be called with the mod bus before any of the holders above can resolve.
         */
        public static void register(IEventBus eventBus)
        {
                SOUNDS.register(eventBus);
        }
}
