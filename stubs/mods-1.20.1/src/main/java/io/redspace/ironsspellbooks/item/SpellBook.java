// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SpellBook: a curio item with a fixed number of spell slots, holding its spells in its NBT spell container.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.SpellData;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class SpellBook extends Item implements ICurioItem {
    private final int maxSpellSlots;

    public SpellBook(int maxSpellSlots, Item.Properties properties) {
        super(properties);
        this.maxSpellSlots = maxSpellSlots;
    }

    public int getMaxSpellSlots() {
        return maxSpellSlots;
    }

    public boolean addSpell(ItemStack stack, SpellData spell) {
        if (SpellData.getSpellContainer(stack).size() >= maxSpellSlots) {
            return false;
        }
        spell.writeTo(stack);
        return true;
    }
}
