/*
 * Adds the mod's items to two existing creative tabs in the irons_spellbooks namespace instead of
 * a tab of its own. fillTabs runs on the mod bus for each tab being built and compares the tab's
 * id with two fixed locations. Equipment goes into one tab and materials into the other, and every
 * other tab is left untouched.
 */
package net.quabedex.irons_chronomancy.registry;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@EventBusSubscriber(modid = "irons_chronomancy", bus = EventBusSubscriber.Bus.MOD)
public final class ModCreativeTabs
{
    /**
     * Both ids must match the other mod's tab names exactly. A mismatch fails silently and adds
     * nothing.
     */
    private static final ResourceLocation IRONS_EQUIPMENT = ResourceLocation.fromNamespaceAndPath(
        "irons_spellbooks", "spellbook_equipment"
    );
    private static final ResourceLocation IRONS_MATERIALS = ResourceLocation.fromNamespaceAndPath(
        "irons_spellbooks", "spellbook_materials"
    );

    private ModCreativeTabs()
    {
    }

    @SubscribeEvent
    public static void fillTabs(BuildCreativeModeTabContentsEvent event)
    {
        ResourceLocation tab = event.getTabKey().location();
        if (IRONS_EQUIPMENT.equals(tab))
        {
            // accept appends entries in call order, so this listing order is the order shown in
            // the tab.
            event.accept(ModItems.CHRONOMANCER_HELMET.get());
            event.accept(ModItems.CHRONOMANCER_CHESTPLATE.get());
            event.accept(ModItems.CHRONOMANCER_LEGGINGS.get());
            event.accept(ModItems.CHRONOMANCER_BOOTS.get());
            event.accept(ModItems.GRIMOIRE_OF_AGES.get());
            event.accept(ModItems.EPOCH_STAFF.get());
            event.accept(ModItems.TEMPORAL_AMULET.get());
            event.accept(ModItems.TIME_AFFINITY_RING.get());
        }
        else if (IRONS_MATERIALS.equals(tab))
        {
            // Crafting materials go to the materials tab.
            event.accept(ModItems.TIME_RUNE.get());
            event.accept(ModItems.EYE_OF_TIME.get());
            event.accept(ModItems.TIME_UPGRADE_ORB.get());
        }
    }
}
