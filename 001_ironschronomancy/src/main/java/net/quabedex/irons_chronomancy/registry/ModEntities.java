/*
 * Registers the afterimage entity type and gives it an attribute set. A single call to
 * register(modBus) does two things: it attaches the deferred register and adds the
 * createAttributes listener. The listener resolves the type with get() and pairs it with the
 * attribute supplier built from ChronoAfterimageEntity.createAttributes(). That works because
 * Forge fires EntityAttributeCreationEvent after the registries are filled.
 */
package net.quabedex.irons_chronomancy.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.entity.ChronoAfterimageEntity;

/** The chronomancy entity family. */
public final class ModEntities {

    /**
     * Entity types under the mod's namespace; the afterimage supplier below runs only once this
     * register is attached to the bus.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "irons_chronomancy");

    /** The afterimage, sized like a player (0.6 × 1.8). */
    public static final RegistryObject<EntityType<ChronoAfterimageEntity>> CHRONO_AFTERIMAGE =
            ENTITIES.register("chrono_afterimage",
                    () -> EntityType.Builder.m_20704_(ChronoAfterimageEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 1.8F)
                            .m_20702_(8)
                            .m_20717_(20)
                            .setShouldReceiveVelocityUpdates(false)
                            .m_20716_()
                            .m_20698_()
                            .m_20712_(IronsChronomancy.id("chrono_afterimage").toString()));

    private ModEntities() {
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        // Added by hand rather than by annotation, so the afterimage gets attributes only if this
        // method is called.
        modBus.addListener(ModEntities::createAttributes);
    }

    private static void createAttributes(EntityAttributeCreationEvent event) {
        // Builds the attribute supplier from the entity's builder and binds it to the resolved
        // afterimage type.
        event.put(CHRONO_AFTERIMAGE.get(), ChronoAfterimageEntity.createAttributes().m_22265_());
    }
}
