// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 ManaBarOverlay: decides whether the mana bar shows (a spellbook or spell-holding item in hand).
package io.redspace.ironsspellbooks.gui.overlays;

import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.item.SpellBook;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ManaBarOverlay {
    public static boolean shouldShowManaBar(Player player) {
        Predicate<ItemStack> castingItem = stack -> stack.m_41720_() instanceof SpellBook || SpellData.isSpellContainer(stack);
        return castingItem.test(player.m_21205_()) || castingItem.test(player.m_21206_());
    }
}
