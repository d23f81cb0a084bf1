// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 EntityRegistry: Iron's entity types the callers name.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class EntityRegistry {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.f_256939_, "irons_spellbooks");

    public static final RegistryObject<EntityType<DeadKingBoss>> DEAD_KING = ENTITIES.register("dead_king",
            () -> EntityType.Builder.<DeadKingBoss>m_20704_(DeadKingBoss::new, MobCategory.MONSTER).m_20699_(1.5F, 3.5F).m_20712_("dead_king"));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        modBus.register(EntityRegistry.class);
    }

    @SubscribeEvent
    public static void createAttributes(EntityAttributeCreationEvent event) {
        event.put(DEAD_KING.get(), Mob.m_21552_().m_22268_(Attributes.f_22276_, 400).m_22265_());
    }
}
