// Stand-in for Iron's Spells 'n Spellbooks AttributeRegistry: the magic attributes, registered and given to every living entity type.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.attribute.MagicPercentAttribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AttributeRegistry {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, "irons_spellbooks");

    public static final DeferredHolder<Attribute, Attribute> MAX_MANA = ATTRIBUTES.register("max_mana",
            () -> new RangedAttribute("attribute.irons_spellbooks.max_mana", 100, 0, 1000000).setSyncable(true));
    /**
     * The mod registers many more attributes, such as per-school power and resistance; this stub
     * has only these six.
     */
    public static final DeferredHolder<Attribute, Attribute> MANA_REGEN = percent("mana_regen");
    public static final DeferredHolder<Attribute, Attribute> COOLDOWN_REDUCTION = percent("cooldown_reduction");
    public static final DeferredHolder<Attribute, Attribute> CAST_TIME_REDUCTION = percent("cast_time_reduction");
    public static final DeferredHolder<Attribute, Attribute> SPELL_POWER = percent("spell_power");
    public static final DeferredHolder<Attribute, Attribute> SPELL_RESIST = percent("spell_resist");

    private static DeferredHolder<Attribute, Attribute> percent(String name) {
        return ATTRIBUTES.register(name,
                () -> new MagicPercentAttribute("attribute.irons_spellbooks." + name, 1, -100, 100).setSyncable(true));
    }

    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        modBus.register(AttributeRegistry.class);
    }

    @SubscribeEvent
    public static void addToEntities(EntityAttributeModificationEvent event) {
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            for (var attribute : ATTRIBUTES.getEntries()) {
                event.add(type, attribute);
            }
        }
    }
}
