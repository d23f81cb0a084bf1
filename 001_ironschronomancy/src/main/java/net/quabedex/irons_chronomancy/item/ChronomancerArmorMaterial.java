/*
 * Supplies the single armor material shared by every chronomancer piece. It reads per-type
 * durability and defense from two enum maps and resolves its repair ingredient lazily.
 */
package net.quabedex.irons_chronomancy.item;

import java.util.EnumMap;

import net.minecraft.Util;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.LazyLoadedValue;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.quabedex.irons_chronomancy.registry.ModItems;

public enum ChronomancerArmorMaterial implements ArmorMaterial {
    INSTANCE;

    private static final EnumMap<ArmorItem.Type, Integer> BASE_DURABILITY = Util.m_137469_(new EnumMap<>(ArmorItem.Type.class), map -> {
        map.put(ArmorItem.Type.BOOTS, 13);
        map.put(ArmorItem.Type.LEGGINGS, 15);
        map.put(ArmorItem.Type.CHESTPLATE, 16);
        map.put(ArmorItem.Type.HELMET, 11);
    });
    private static final EnumMap<ArmorItem.Type, Integer> DEFENSE = Util.m_137469_(new EnumMap<>(ArmorItem.Type.class), map -> {
        map.put(ArmorItem.Type.BOOTS, 2);
        map.put(ArmorItem.Type.LEGGINGS, 5);
        map.put(ArmorItem.Type.CHESTPLATE, 7);
        map.put(ArmorItem.Type.HELMET, 2);
    });
    /**
     * Wrapping the lookup defers reading the time rune registry object until the first call,
     * instead of when the enum is initialized.
     */
    private final LazyLoadedValue<Ingredient> repairIngredient = new LazyLoadedValue(() -> Ingredient.m_43929_(ModItems.TIME_RUNE.get()));

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Durability is the per-type base times 28, so chestplate 16 × 28 = 448, leggings 420,
        // boots 364 and helmet 11 × 28 = 308. All four types are in the map, so the unboxing never
        // sees a null.
        return BASE_DURABILITY.get(type) * 28;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // Defense comes straight from the map, and a full set sums to 2 + 5 + 7 + 2 = 16.
        return DEFENSE.get(type);
    }

    @Override
    public int m_6646_() {
        return 18;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11678_;
    }

    @Override
    public Ingredient m_6230_() {
        return repairIngredient.m_13971_();
    }

    @Override
    public String m_6082_() {
        return "irons_chronomancy:chronomancer";
    }

    @Override
    public float m_6651_() {
        return 1.0F;
    }

    @Override
    public float m_6649_() {
        return 0.0F;
    }
}
