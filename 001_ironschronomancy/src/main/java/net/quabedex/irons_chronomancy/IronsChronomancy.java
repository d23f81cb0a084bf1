/*
 * Mod entry point. Forge builds it with the loading context, and the constructor hands the mod
 * event bus to each registry class in turn: attributes, entities, items, recipes, sounds and
 * particles, then schools and spells. After that, the config and time-stop handler classes join
 * the game-wide Forge bus. The static id helper builds resource locations in this mod's namespace.
 */
package net.quabedex.irons_chronomancy;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.registry.ModEntities;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.registry.ModParticles;
import net.quabedex.irons_chronomancy.registry.ModRecipes;
import net.quabedex.irons_chronomancy.registry.ModSchools;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.registry.ModSpells;
import net.quabedex.irons_chronomancy.time.TimeStopEvents;

import org.slf4j.Logger;

@Mod(IronsChronomancy.MOD_ID)
public final class IronsChronomancy {
    public static final String MOD_ID = "irons_chronomancy";
    public static final Logger LOGGER = LogUtils.getLogger();

    public IronsChronomancy(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();

        ModAttributes.register(modBus);
        ModEntities.register(modBus);
        ModItems.register(modBus);
        ModRecipes.register(modBus);
        ModSounds.register(modBus);
        ModParticles.register(modBus);

        ModSchools.register(modBus);
        ModSpells.register(modBus);

        // Registering a class object hooks up its static @SubscribeEvent methods on the game event
        // bus, which is separate from the mod bus used above.
        MinecraftForge.EVENT_BUS.register(SpellConfigParameters.class);
        MinecraftForge.EVENT_BUS.register(TimeStopEvents.class);
    }

    /**
     * For example, id("temporal_luminous") gives irons_chronomancy:temporal_luminous.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
