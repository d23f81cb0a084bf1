/*
 * Declares three percent-style attributes for the Time school through a deferred register, and
 * attaches all three to every living entity type. The @Mod.EventBusSubscriber annotation
 * subscribes addAttributes to the MOD bus with no explicit call. addAttributes calls get() on each
 * RegistryObject, so it depends on register(modBus) having attached the deferred register first.
 * Without that, the handles have nothing to resolve.
 */
package net.quabedex.irons_chronomancy.registry;

import io.redspace.ironsspellbooks.api.attribute.MagicPercentAttribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Time school's attributes: spell power, magic resist and temporal mining speed.
 * All are percent-based with a default of {@code 1.0}.
 */
@Mod.EventBusSubscriber(modid = "irons_chronomancy", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModAttributes {

    private ModAttributes() {
    }

    /**
     * Holds the attribute entries under the mod's namespace; each supplier below runs only when
     * this register fires on the bus.
     */
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.f_256728_, "irons_chronomancy");

    /**
     * Built with a default of 1.0 and bounds of -100 to 100, so a neutral entity stays at 1.0
     * until a modifier shifts it.
     */
    public static final RegistryObject<Attribute> TIME_SPELL_POWER = ATTRIBUTES.register("time_spell_power",
            () -> new MagicPercentAttribute("attribute.irons_chronomancy.time_spell_power", 1.0, -100D, 100D)
                    .m_22084_(true));

    public static final RegistryObject<Attribute> TIME_MAGIC_RESIST = ATTRIBUTES.register("time_magic_resist",
            () -> new MagicPercentAttribute("attribute.irons_chronomancy.time_magic_resist", 1.0, -100D, 100D)
                    .m_22084_(true));

    /**
     * Narrower bounds than the other two attributes: the value is kept between 0.05 and 8.0, so it
     * can neither reach zero nor rise above eight.
     */
    public static final RegistryObject<Attribute> TEMPORAL_MINING_SPEED = ATTRIBUTES.register("temporal_mining_speed",
            () -> new MagicPercentAttribute("attribute.irons_chronomancy.temporal_mining_speed", 1.0, 0.05D, 8.0D)
                    .m_22084_(true));

    /**
     * Must be called with the mod event bus during setup, before any of the fields above is read
     * with get().
     */
    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
    }

    /** Adds the three attributes to every living entity type. */
    @SubscribeEvent
    public static void addAttributes(EntityAttributeModificationEvent event) {
        // Each type offered by the event gets all three attributes, so any living entity can be
        // queried for them without a null lookup.
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            event.add(type, TIME_SPELL_POWER.get());
            event.add(type, TIME_MAGIC_RESIST.get());
            event.add(type, TEMPORAL_MINING_SPEED.get());
        }
    }
}
