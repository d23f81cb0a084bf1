/*
 * Registers every chronomancy spell with the Iron's Spellbooks spell registry through one Forge
 * deferred register. Each public constant builds its spell instance and queues it under that
 * spell's own name when the class is first loaded. A caller must then hand the mod event bus to
 * register(IEventBus) so the queued entries are actually added; the RegistryObject handles only
 * resolve after that.
 */
package net.quabedex.irons_chronomancy.registry;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.quabedex.irons_chronomancy.spell.BodyRewindSpell;
import net.quabedex.irons_chronomancy.spell.BorrowedTimeSpell;
import net.quabedex.irons_chronomancy.spell.ChronalBoltSpell;
import net.quabedex.irons_chronomancy.spell.ChronoStepSpell;
import net.quabedex.irons_chronomancy.spell.DilatedZoneSpell;
import net.quabedex.irons_chronomancy.spell.ParadoxSpell;
import net.quabedex.irons_chronomancy.spell.PreparedCutBackSpell;
import net.quabedex.irons_chronomancy.spell.SlowdownSpell;
import net.quabedex.irons_chronomancy.spell.SpeedupSpell;
import net.quabedex.irons_chronomancy.spell.StasisSpell;
import net.quabedex.irons_chronomancy.spell.TargetRewindSpell;
import net.quabedex.irons_chronomancy.spell.TemporalAnchorsSpell;
import net.quabedex.irons_chronomancy.spell.TemporalWallSpell;
import net.quabedex.irons_chronomancy.spell.TimeDebtSpell;
import net.quabedex.irons_chronomancy.spell.TimeStopSpell;

public final class ModSpells {
	/**
	 * Deferred register bound to the spell registry key under the irons_chronomancy namespace; all
	 * constants below queue their entries here.
	 */
	private static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "irons_chronomancy");

	/**
	 * Static initialisers run in textual order during class initialisation. Calling
	 * register(IEventBus) first triggers that initialisation, so all fifteen spells are queued
	 * before SPELLS is attached to the bus.
	 */
	public static final RegistryObject<AbstractSpell> CHRONAL_BOLT = register(new ChronalBoltSpell());
	public static final RegistryObject<AbstractSpell> PARADOX = register(new ParadoxSpell());
	public static final RegistryObject<AbstractSpell> TIME_STOP = register(new TimeStopSpell());
	public static final RegistryObject<AbstractSpell> TEMPORAL_WALL = register(new TemporalWallSpell());
	public static final RegistryObject<AbstractSpell> BODY_REWIND = register(new BodyRewindSpell());
	public static final RegistryObject<AbstractSpell> TARGET_REWIND = register(new TargetRewindSpell());
	public static final RegistryObject<AbstractSpell> PREPARED_CUT_BACK = register(new PreparedCutBackSpell());
	public static final RegistryObject<AbstractSpell> SPEEDUP = register(new SpeedupSpell());
	public static final RegistryObject<AbstractSpell> SLOWDOWN = register(new SlowdownSpell());
	public static final RegistryObject<AbstractSpell> DILATED_ZONE = register(new DilatedZoneSpell());
	public static final RegistryObject<AbstractSpell> TEMPORAL_ANCHORS = register(new TemporalAnchorsSpell());
	public static final RegistryObject<AbstractSpell> TIME_DEBT = register(new TimeDebtSpell());
	public static final RegistryObject<AbstractSpell> CHRONO_STEP = register(new ChronoStepSpell());
	public static final RegistryObject<AbstractSpell> STASIS = register(new StasisSpell());
	public static final RegistryObject<AbstractSpell> BORROWED_TIME = register(new BorrowedTimeSpell());

	private ModSpells() {
	}

	/**
	 * The supplier hands back the already built instance, so each spell object is created exactly
	 * once, when its constant is initialised. The registry name comes from getSpellName, so two
	 * spells sharing a name would collide in the register.
	 */
	private static RegistryObject<AbstractSpell> register(AbstractSpell spell) {
		return SPELLS.register(spell.getSpellName(), () -> spell);
	}

	/**
	 * Must be called once with the mod event bus so the deferred entries are added when the
	 * registry event fires.
	 */
	public static void register(IEventBus eventBus) {
		SPELLS.register(eventBus);
	}
}
