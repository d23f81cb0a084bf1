// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 mod class: registers the stand-in's registries, attributes, entities, effects, creative tabs, network channel and game-bus handlers.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;
import io.redspace.ironsspellbooks.setup.PacketDistributor;
import io.redspace.ironsspellbooks.util.UpgradeUtils;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.NewRegistryEvent;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, MODID);

    static {
        // Both tabs are built with nothing set, so in this stub they have no title, icon or items,
        // unlike the mod's own tabs, which show its items.
        TABS.register("spellbook_equipment", () -> CreativeModeTab.m_257815_().m_257652_());
        TABS.register("spellbook_materials", () -> CreativeModeTab.m_257815_().m_257652_());
    }

    public IronsSpellbooks(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        modBus.addListener(EventPriority.NORMAL, false, NewRegistryEvent.class, event -> {
            addRegistry(SpellRegistry.REGISTRY);
            addRegistry(SchoolRegistry.REGISTRY);
        });
        modBus.addListener(EventPriority.NORMAL, false, DataPackRegistryEvent.NewRegistry.class, event -> event.dataPackRegistry(
                UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY, UpgradeOrbType.CODEC));
        modBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, event -> PacketDistributor.register());
        TABS.register(modBus);
        AttributeRegistry.register(modBus);
        EntityRegistry.register(modBus);
        MobEffectRegistry.register(modBus);
        MinecraftForge.EVENT_BUS.register(MagicData.class);
        MinecraftForge.EVENT_BUS.register(UpgradeUtils.class);
        MinecraftForge.EVENT_BUS.register(SpellConfigManager.class);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addRegistry(Registry<?> registry) {
        Registry.m_122965_((Registry) BuiltInRegistries.f_257047_, registry.m_123023_().m_135782_(), registry);
    }
}
