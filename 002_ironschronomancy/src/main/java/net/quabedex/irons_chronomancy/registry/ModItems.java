/*
 * Registers the mod's eleven items: a plain rune, two items with their own classes, four armor
 * pieces, a spellbook, a staff and two curio items defined by lists of attribute bonuses. Each
 * entry is a supplier, so items are constructed only when the registry fires after register
 * attaches the deferred register to the mod bus. ModCreativeTabs reads these suppliers to fill the
 * tabs. The curio bonuses mix this mod's attribute holders with the Iron's Spellbooks mana
 * attributes.
 */
package net.quabedex.irons_chronomancy.registry;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.quabedex.irons_chronomancy.item.ChronomancerArmorItem;
import net.quabedex.irons_chronomancy.item.ChronomancerSpellbookItem;
import net.quabedex.irons_chronomancy.item.EpochStaffItem;
import net.quabedex.irons_chronomancy.item.EyeOfTimeItem;
import net.quabedex.irons_chronomancy.item.TemporalCurioItem;
import net.quabedex.irons_chronomancy.item.TimeUpgradeOrbItem;

public final class ModItems
{
        private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "irons_chronomancy");

        /**
         * The only item built from the bare Item class. Its single property is uncommon rarity.
         */
        public static final Supplier<Item> TIME_RUNE = ITEMS.register(
            "time_rune",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON))
        );

        public static final Supplier<Item> EYE_OF_TIME = ITEMS.register(
            "eye_of_time",
            EyeOfTimeItem::new
        );

        public static final Supplier<Item> TIME_UPGRADE_ORB = ITEMS.register(
            "time_upgrade_orb",
            TimeUpgradeOrbItem::new
        );

        /**
         * The four armor pieces share one class and differ only in their armor slot type.
         */
        public static final Supplier<Item> CHRONOMANCER_HELMET = ITEMS.register(
            "chronomancer_helmet",
            () -> new ChronomancerArmorItem(ArmorItem.Type.HELMET)
        );

        public static final Supplier<Item> CHRONOMANCER_CHESTPLATE = ITEMS.register(
            "chronomancer_chestplate",
            () -> new ChronomancerArmorItem(ArmorItem.Type.CHESTPLATE)
        );

        public static final Supplier<Item> CHRONOMANCER_LEGGINGS = ITEMS.register(
            "chronomancer_leggings",
            () -> new ChronomancerArmorItem(ArmorItem.Type.LEGGINGS)
        );

        public static final Supplier<Item> CHRONOMANCER_BOOTS = ITEMS.register(
            "chronomancer_boots",
            () -> new ChronomancerArmorItem(ArmorItem.Type.BOOTS)
        );

        public static final Supplier<Item> GRIMOIRE_OF_AGES = ITEMS.register(
            "grimoire_of_ages",
            ChronomancerSpellbookItem::new
        );

        public static final Supplier<Item> EPOCH_STAFF = ITEMS.register(
            "epoch_staff",
            EpochStaffItem::new
        );

        /**
         * Each Bonus pairs an attribute holder with an amount and an operation.
         * ADD_MULTIPLIED_BASE adds a share of the base value, so time magic resist with base 1.0
         * and no other modifiers becomes 1.0 + 1.0 × 0.10 = 1.1. ADD_VALUE adds the amount flat,
         * so maximum mana rises by exactly 75.
         */
        public static final Supplier<Item> TEMPORAL_AMULET = ITEMS.register(
            "temporal_amulet",
            () -> new TemporalCurioItem(
                new Item.Properties().rarity(Rarity.RARE),
                new TemporalCurioItem.Bonus(
                    "time_resist",
                    ModAttributes.TIME_MAGIC_RESIST,
                    0.10D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                ),
                new TemporalCurioItem.Bonus(
                    "max_mana",
                    AttributeRegistry.MAX_MANA,
                    75.0D,
                    AttributeModifier.Operation.ADD_VALUE
                ),
                new TemporalCurioItem.Bonus(
                    "mana_regen",
                    AttributeRegistry.MANA_REGEN,
                    0.10D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                )
            )
        );

        /**
         * A single bonus of 10% of base time spell power. For example, a base of 1.0 becomes 1.1.
         */
        public static final Supplier<Item> TIME_AFFINITY_RING = ITEMS.register(
            "time_affinity_ring",
            () -> new TemporalCurioItem(
                new Item.Properties().rarity(Rarity.RARE),
                new TemporalCurioItem.Bonus(
                    "time_power",
                    ModAttributes.TIME_SPELL_POWER,
                    0.10D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                )
            )
        );

        private ModItems()
        {
        }

        /**
         * Items become available through the suppliers above only after this call has attached the
         * register to the mod bus.
         */
        public static void register(IEventBus modBus)
        {
                ITEMS.register(modBus);
        }
}
