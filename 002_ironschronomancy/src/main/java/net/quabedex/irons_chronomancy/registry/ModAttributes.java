/*
 * Registers three syncable percentage attributes in the irons_chronomancy namespace and attaches
 * all three to every entity type the attribute modification event offers. register must be given
 * the mod bus so the deferred register is filled before the event reads the holders. The class is
 * also annotated as a mod-bus subscriber, so addAttributes is called by the event system without
 * manual wiring.
 */
package net.quabedex.irons_chronomancy.registry;

import io.redspace.ironsspellbooks.api.attribute.MagicPercentAttribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "irons_chronomancy", bus = EventBusSubscriber.Bus.MOD)
public final class ModAttributes
{
    /**
     * The holders below resolve only after this register is attached to the mod bus by register.
     */
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(
        Registries.ATTRIBUTE, "irons_chronomancy"
    );

    /**
     * The three numbers are the default, minimum and maximum, so the value starts at 1.0 and is
     * held between -100 and 100. setSyncable sends the value to clients.
     */
    public static final DeferredHolder<Attribute, Attribute> TIME_SPELL_POWER = ATTRIBUTES.register(
        "time_spell_power",
        () -> new MagicPercentAttribute(
            "attribute.irons_chronomancy.time_spell_power",
            1.0D,
            -100.0D,
            100.0D
        ).setSyncable(true)
    );

    public static final DeferredHolder<Attribute, Attribute> TIME_MAGIC_RESIST = ATTRIBUTES.register(
        "time_magic_resist",
        () -> new MagicPercentAttribute(
            "attribute.irons_chronomancy.time_magic_resist",
            1.0D,
            -100.0D,
            100.0D
        ).setSyncable(true)
    );

    /**
     * Uses a narrower range than the other two, so modifiers can never push this value below 0.05
     * or above 8.0.
     */
    public static final DeferredHolder<Attribute, Attribute> TEMPORAL_MINING_SPEED = ATTRIBUTES.register(
        "temporal_mining_speed",
        () -> new MagicPercentAttribute(
            "attribute.irons_chronomancy.temporal_mining_speed",
            1.0D,
            0.05D,
            8.0D
        ).setSyncable(true)
    );

    private ModAttributes()
    {
    }

    public static void register(IEventBus modBus)
    {
        ATTRIBUTES.register(modBus);
    }

    @SubscribeEvent
    public static void addAttributes(EntityAttributeModificationEvent event)
    {
        // Every living entity type in the event gets all three attributes, so mobs as well as
        // players can carry them.
        for (EntityType<? extends LivingEntity> type : event.getTypes())
        {
            event.add(type, TIME_SPELL_POWER);
            event.add(type, TIME_MAGIC_RESIST);
            event.add(type, TEMPORAL_MINING_SPEED);
        }
    }
}
