// Stand-in for Iron's Spells 'n Spellbooks EntityRegistry: Iron's entity types the callers name.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EntityRegistry {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "irons_spellbooks");

    public static final DeferredHolder<EntityType<?>, EntityType<DeadKingBoss>> DEAD_KING = ENTITIES.register("dead_king",
            () -> EntityType.Builder.<DeadKingBoss>of(DeadKingBoss::new, MobCategory.MONSTER).sized(1.5F, 3.5F).build("dead_king"));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        modBus.register(EntityRegistry.class);
    }

    @SubscribeEvent
    public static void createAttributes(EntityAttributeCreationEvent event) {
        event.put(DEAD_KING.get(), Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 400).build());
    }
}
