// Stand-in for Iron's Spells 'n Spellbooks ManaBarOverlay: decides whether the mana bar shows (a spellbook or spell-holding item in hand).
package io.redspace.ironsspellbooks.gui.overlays;

import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ManaBarOverlay {
    public static boolean shouldShowManaBar(Player player) {
        Predicate<ItemStack> castingItem = stack -> stack.getItem() instanceof SpellBook
                || stack.has(ComponentRegistry.SPELL_CONTAINER.get());
        return castingItem.test(player.getMainHandItem()) || castingItem.test(player.getOffhandItem());
    }
}
