// Stand-in for Iron's Spells 'n Spellbooks' mod class: registers the stand-in's registries, attributes, components, entities, payloads and game-bus handlers.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.network.EquipmentChangedPacket;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;
import io.redspace.ironsspellbooks.util.UpgradeUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NewRegistryEvent;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    static {
        TABS.register("spellbook_equipment", CreativeModeTab::new);
        TABS.register("spellbook_materials", CreativeModeTab::new);
    }

    public IronsSpellbooks(IEventBus modBus) {
        modBus.addListener(NewRegistryEvent.class, event -> {
            event.register(SpellRegistry.REGISTRY);
            event.register(SchoolRegistry.REGISTRY);
        });
        // Incoming packets get an empty handler here, so the client ignores them; Iron's own
        // handler acts on each one.
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToClient(EquipmentChangedPacket.TYPE, EquipmentChangedPacket.STREAM_CODEC, (packet, context) -> {
                }));
        modBus.addListener(DataPackRegistryEvent.NewRegistry.class, event -> event.dataPackRegistry(
                UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY, UpgradeOrbType.CODEC));
        TABS.register(modBus);
        AttributeRegistry.register(modBus);
        ComponentRegistry.register(modBus);
        EntityRegistry.register(modBus);
        NeoForge.EVENT_BUS.register(MagicData.class);
        NeoForge.EVENT_BUS.register(SpellConfigManager.class);
        NeoForge.EVENT_BUS.register(UpgradeUtils.class);
    }
}
