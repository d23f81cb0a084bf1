// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 CastingImplementData: the NBT flag marking an item as a casting implement (it can cast the selected spell and be upgraded).
package io.redspace.ironsspellbooks.api.item;

import net.minecraft.world.item.ItemStack;

public class CastingImplementData {
    public static final String KEY = "irons_spellbooks:casting_implement";

    public static boolean has(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(KEY);
    }

    public static boolean get(ItemStack stack) {
        return has(stack) && stack.m_41783_().m_128471_(KEY);
    }

    public static void set(ItemStack stack, boolean castingImplement) {
        stack.m_41784_().m_128379_(KEY, castingImplement);
    }
}
