/*
 * Fills creative tabs owned by Iron's Spellbooks with this mod's items and adds no tab of its own.
 * fillTabs runs once per tab being built and picks a branch by comparing the tab's resource
 * location with two fixed locations. Equipment goes to one tab, crafting materials to the other,
 * and every other tab gets nothing.
 */
package net.quabedex.irons_chronomancy.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds the mod's items to Iron's Spellbooks' equipment and materials creative tabs
 * rather than registering a tab of its own.
 */
@Mod.EventBusSubscriber(modid = "irons_chronomancy", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModCreativeTabs {

    /**
     * The two tabs are matched by namespace and path only, so a renamed tab in the other mod would
     * leave these items unlisted.
     */
    private static final ResourceLocation IRONS_EQUIPMENT =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spellbook_equipment");
    private static final ResourceLocation IRONS_MATERIALS =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spellbook_materials");

    private ModCreativeTabs() {
    }

    @SubscribeEvent
    public static void fillTabs(BuildCreativeModeTabContentsEvent event) {
        // Turns the tab key into a location so it can be compared by value with the constants
        // above.
        ResourceLocation tab = event.getTabKey().m_135782_();
        if (IRONS_EQUIPMENT.equals(tab)) {
            // Items are appended in call order, so reordering these lines changes their order in
            // the tab.
            event.accept(ModItems.CHRONOMANCER_HELMET);
            event.accept(ModItems.CHRONOMANCER_CHESTPLATE);
            event.accept(ModItems.CHRONOMANCER_LEGGINGS);
            event.accept(ModItems.CHRONOMANCER_BOOTS);
            event.accept(ModItems.GRIMOIRE_OF_AGES);
            event.accept(ModItems.EPOCH_STAFF);
            event.accept(ModItems.TEMPORAL_AMULET);
            event.accept(ModItems.TIME_AFFINITY_RING);
        } else if (IRONS_MATERIALS.equals(tab)) {
            // Materials branch; an item listed in neither branch never appears in any creative
            // tab.
            event.accept(ModItems.TIME_RUNE);
            event.accept(ModItems.EYE_OF_TIME);
            event.accept(ModItems.TIME_UPGRADE_ORB);
        }
    }
}
