// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 AttributeRegistry: the magic attributes, registered and given to every living entity type.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.attribute.MagicPercentAttribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class AttributeRegistry {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.f_256728_, "irons_spellbooks");

    /**
     * Only six attributes are registered in this stub, while the mod also registers others, such
     * as a power and a resistance attribute for each school, so addToEntities gives living
     * entities fewer attributes than the mod does.
     */
    public static final RegistryObject<Attribute> MAX_MANA = ATTRIBUTES.register("max_mana",
            () -> new RangedAttribute("attribute.irons_spellbooks.max_mana", 100, 0, 1000000).m_22084_(true));
    public static final RegistryObject<Attribute> MANA_REGEN = percent("mana_regen");
    public static final RegistryObject<Attribute> COOLDOWN_REDUCTION = percent("cooldown_reduction");
    public static final RegistryObject<Attribute> CAST_TIME_REDUCTION = percent("cast_time_reduction");
    public static final RegistryObject<Attribute> SPELL_POWER = percent("spell_power");
    public static final RegistryObject<Attribute> SPELL_RESIST = percent("spell_resist");

    private static RegistryObject<Attribute> percent(String name) {
        return ATTRIBUTES.register(name,
                () -> new MagicPercentAttribute("attribute.irons_spellbooks." + name, 1, -100, 100).m_22084_(true));
    }

    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        modBus.register(AttributeRegistry.class);
    }

    @SubscribeEvent
    public static void addToEntities(EntityAttributeModificationEvent event) {
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            for (RegistryObject<Attribute> attribute : ATTRIBUTES.getEntries()) {
                event.add(type, attribute.get());
            }
        }
    }
}
