/*
 * Provides the shared armor material for the Chronomancer pieces and a per-type durability table
 * that the armor item's constructor reads.
 */
package net.quabedex.irons_chronomancy.item;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.registry.ModItems;

/** Armor material of the Chronomancer set, repaired with time runes. */
public final class ChronomancerArmorMaterial {
    private ChronomancerArmorMaterial() {}

    /**
     * Wrapped with Holder.direct, so it is never registered. Defense per type, enchantability 18,
     * toughness 1.0 and no knockback resistance; the repair ingredient is a supplier, so the time
     * rune registry entry is only read when repair is checked.
     */
    public static final Holder<ArmorMaterial> INSTANCE = Holder.direct(new ArmorMaterial(
            Map.of(
                    ArmorItem.Type.BOOTS, 2,
                    ArmorItem.Type.LEGGINGS, 5,
                    ArmorItem.Type.CHESTPLATE, 7,
                    ArmorItem.Type.HELMET, 2),
            18,
            SoundEvents.ARMOR_EQUIP_LEATHER,
            () -> Ingredient.of(ModItems.TIME_RUNE.get()),
            List.of(new ArmorMaterial.Layer(IronsChronomancy.id("chronomancer"))),
            1.0f,
            0.0f));

    /**
     * Types without a case return 0.
     */
    public static int durability(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> 308;
            case CHESTPLATE -> 448;
            case LEGGINGS -> 420;
            case BOOTS -> 364;
            default -> 0;
        };
    }
}
