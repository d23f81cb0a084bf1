/*
 * Registers the time school of magic in the Iron's Spellbooks school registry. The school ties
 * together this mod's focus tag, power and resist attributes, cast sound and damage type. register
 * must attach the deferred register to the mod bus.
 */
package net.quabedex.irons_chronomancy.registry;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.quabedex.irons_chronomancy.IronsChronomancy;

public final class ModSchools
{
    /**
     * Reused as the school's own id, so it is the same as the registry name "time" in this
     * namespace.
     */
    public static final ResourceLocation TIME_RESOURCE = IronsChronomancy.id("time");

    private static final DeferredRegister<SchoolType> SCHOOLS = DeferredRegister.create(
        SchoolRegistry.SCHOOL_REGISTRY_KEY, "irons_chronomancy"
    );

    public static final Supplier<SchoolType> TIME = SCHOOLS.register(
        "time",
        () -> new SchoolType(
            TIME_RESOURCE,
            ModTags.TIME_FOCUS,
            Component.translatable("school.irons_chronomancy.time")
                .withStyle(Style.EMPTY.withColor(0x63D6D1)),
            ModAttributes.TIME_SPELL_POWER,
            ModAttributes.TIME_MAGIC_RESIST,
            ModSounds.TIME_CAST,
            ModDamageTypes.TIME_MAGIC
        )
    );

    private ModSchools()
    {
    }

    public static void register(IEventBus modBus)
    {
        SCHOOLS.register(modBus);
    }
}
