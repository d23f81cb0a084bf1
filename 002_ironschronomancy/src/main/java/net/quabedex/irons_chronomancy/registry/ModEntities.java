/*
 * Registers the afterimage entity type and supplies its attribute set. register both attaches the
 * deferred register to the mod bus and adds the attribute-creation listener, so one call wires up
 * both. Without the listener, the entity type would have no attribute map built from
 * ChronoAfterimageEntity.createAttributes.
 */
package net.quabedex.irons_chronomancy.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.entity.ChronoAfterimageEntity;

public final class ModEntities
{
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(
        Registries.ENTITY_TYPE, "irons_chronomancy"
    );

    // Not spawnable by command and not saved with the world.
    public static final Supplier<EntityType<ChronoAfterimageEntity>> CHRONO_AFTERIMAGE = ENTITIES.register(
        "chrono_afterimage",
        () -> EntityType.Builder.of(ChronoAfterimageEntity::new, MobCategory.MISC)
            .sized(0.6F, 1.8F)
            .clientTrackingRange(8)
            .updateInterval(20)
            .setShouldReceiveVelocityUpdates(false)
            .noSave()
            .noSummon()
            .build(IronsChronomancy.id("chrono_afterimage").toString())
    );

    private ModEntities()
    {
    }

    public static void register(IEventBus modBus)
    {
        ENTITIES.register(modBus);
        // Listens on the same mod bus where the entity type is registered.
        modBus.addListener(ModEntities::createAttributes);
    }

    private static void createAttributes(EntityAttributeCreationEvent event)
    {
        // Builds the attribute set from the entity class's own builder and binds it to the
        // registered type.
        event.put(CHRONO_AFTERIMAGE.get(), ChronoAfterimageEntity.createAttributes().build());
    }
}
