// Stand-in for Iron's Spells 'n Spellbooks ComponentRegistry: the item data components (upgrades, orb type, casting implement, spells).
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.Unit;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ComponentRegistry {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "irons_spellbooks");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UpgradeData>> UPGRADE_DATA = register("upgrade_data");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Holder<UpgradeOrbType>>> UPGRADE_ORB_TYPE = register("upgrade_orb_type");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> CASTING_IMPLEMENT = register("casting_implement");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<SpellData>>> SPELL_CONTAINER = register("spell_container");

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(String name) {
        return COMPONENTS.register(name, () -> DataComponentType.<T>builder().build());
    }

    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }
}
