/*
 * Builds the Time school as an Iron's Spellbooks SchoolType and registers it in that library's
 * school registry. The school is put together from parts defined elsewhere in this package: the
 * focus tag, both attributes, the cast sound and the damage type. Attributes and the sound are
 * passed as unresolved RegistryObject handles. Their own registers in ModAttributes and ModSounds
 * have to be attached to the bus too.
 */
package net.quabedex.irons_chronomancy.registry;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.quabedex.irons_chronomancy.IronsChronomancy;

/**
 * The Time school: its focus tag, display name, power and resistance attributes,
 * cast sound and damage type.
 */
public final class ModSchools {

    /**
     * Public so other code can refer to the school by location; it is also the identifier given to
     * SchoolType.
     */
    public static final ResourceLocation TIME_RESOURCE = IronsChronomancy.id("time");

    /**
     * Keyed by the library's school registry key rather than a vanilla registry.
     */
    private static final DeferredRegister<SchoolType> SCHOOLS =
            DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "irons_chronomancy");

    /**
     * The display name is a translation key with a style applied. Power and resist here are the
     * same handles ModAttributes registers.
     */
    public static final RegistryObject<SchoolType> TIME = SCHOOLS.register("time",
            () -> new SchoolType(
                    TIME_RESOURCE,
                    ModTags.TIME_FOCUS,
                    Component.m_237115_("school.irons_chronomancy.time").m_130948_(
                            Style.f_131099_.m_178520_(0x63D6D1)),
                    ModAttributes.TIME_SPELL_POWER,
                    ModAttributes.TIME_MAGIC_RESIST,
                    ModSounds.TIME_CAST,
                    ModDamageTypes.TIME_MAGIC));

    private ModSchools() {
    }

    /**
     * Attaches the school register to the mod bus; TIME.get() has nothing to return before this.
     */
    public static void register(IEventBus modBus) {
        SCHOOLS.register(modBus);
    }
}
