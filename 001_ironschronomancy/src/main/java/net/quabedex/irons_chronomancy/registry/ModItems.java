/*
 * Registers every item of the mod in one deferred register. It covers a plain rune, a focus, an
 * upgrade orb, four armor pieces, a spellbook, a staff and two curios. The four armor pieces share
 * one class and differ only in their slot type. The two curios share TemporalCurioItem and differ
 * only in their Bonus list. Each Bonus gives a key, a supplier for the target attribute, an amount
 * and an operation. The amulet gives +10% of base time resist, a flat +75 max mana and +10% of
 * base mana regen. Each attribute is passed as a ::get reference, so nothing is resolved when the
 * item is built.
 */
package net.quabedex.irons_chronomancy.registry;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.quabedex.irons_chronomancy.item.ChronomancerArmorItem;
import net.quabedex.irons_chronomancy.item.ChronomancerSpellbookItem;
import net.quabedex.irons_chronomancy.item.EpochStaffItem;
import net.quabedex.irons_chronomancy.item.EyeOfTimeItem;
import net.quabedex.irons_chronomancy.item.TemporalCurioItem;
import net.quabedex.irons_chronomancy.item.TimeUpgradeOrbItem;

/**
 * The mod's items.
 */
public final class ModItems {

    private ModItems() {
    }

    /**
     * Several fields here are read by ModCreativeTabs, so removing or renaming one must be matched
     * there.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.f_256913_, "irons_chronomancy");

    // ------------------------------------------------------------------ crafting stock

    public static final RegistryObject<Item> TIME_RUNE = ITEMS.register("time_rune",
            () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    // ------------------------------------------------------------------ focus

    public static final RegistryObject<Item> EYE_OF_TIME = ITEMS.register("eye_of_time",
            EyeOfTimeItem::new);

    // ------------------------------------------------------------------ upgrades

    public static final RegistryObject<Item> TIME_UPGRADE_ORB = ITEMS.register("time_upgrade_orb",
            TimeUpgradeOrbItem::new);

    // ------------------------------------------------------------------ armor

    public static final RegistryObject<Item> CHRONOMANCER_HELMET = ITEMS.register("chronomancer_helmet",
            () -> new ChronomancerArmorItem(ArmorItem.Type.HELMET));

    /**
     * Same class as the helmet; only the ArmorItem.Type argument differs, and it selects the
     * equipment slot.
     */
    public static final RegistryObject<Item> CHRONOMANCER_CHESTPLATE = ITEMS.register("chronomancer_chestplate",
            () -> new ChronomancerArmorItem(ArmorItem.Type.CHESTPLATE));

    public static final RegistryObject<Item> CHRONOMANCER_LEGGINGS = ITEMS.register("chronomancer_leggings",
            () -> new ChronomancerArmorItem(ArmorItem.Type.LEGGINGS));

    public static final RegistryObject<Item> CHRONOMANCER_BOOTS = ITEMS.register("chronomancer_boots",
            () -> new ChronomancerArmorItem(ArmorItem.Type.BOOTS));

    // ------------------------------------------------------------------ weapons

    public static final RegistryObject<Item> GRIMOIRE_OF_AGES = ITEMS.register("grimoire_of_ages",
            ChronomancerSpellbookItem::new);

    /**
     * Built by EpochStaffItem's no-arg constructor, like the spellbook above, so any properties
     * come from that class.
     */
    public static final RegistryObject<Item> EPOCH_STAFF = ITEMS.register("epoch_staff",
            EpochStaffItem::new);

    // ------------------------------------------------------------------ curios

    public static final RegistryObject<Item> TEMPORAL_AMULET = ITEMS.register("temporal_amulet",
            () -> new TemporalCurioItem(new Item.Properties().m_41497_(Rarity.RARE),
                    new TemporalCurioItem.Bonus("time_resist", ModAttributes.TIME_MAGIC_RESIST::get,
                            0.10D, AttributeModifier.Operation.MULTIPLY_BASE),
                    new TemporalCurioItem.Bonus("max_mana", AttributeRegistry.MAX_MANA::get,
                            75D, AttributeModifier.Operation.ADDITION),
                    new TemporalCurioItem.Bonus("mana_regen", AttributeRegistry.MANA_REGEN::get,
                            0.10D, AttributeModifier.Operation.MULTIPLY_BASE)));

    /**
     * A single Bonus. MULTIPLY_BASE adds amount times the base value, so 0.10 on the 1.0 default
     * gives 1.0 + 0.1 = 1.1 time spell power, with no other modifiers.
     */
    public static final RegistryObject<Item> TIME_AFFINITY_RING = ITEMS.register("time_affinity_ring",
            () -> new TemporalCurioItem(new Item.Properties().m_41497_(Rarity.RARE),
                    new TemporalCurioItem.Bonus("time_power", ModAttributes.TIME_SPELL_POWER::get,
                            0.10D, AttributeModifier.Operation.MULTIPLY_BASE)));

    /**
     * Must run with the mod bus for any RegistryObject in this class to resolve.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
