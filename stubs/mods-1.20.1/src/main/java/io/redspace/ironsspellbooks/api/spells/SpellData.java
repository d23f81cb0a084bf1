// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SpellData: a spell at a level; an item's spell container is an NBT list of them under "ISB_Spells".
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SpellData {
    /**
     * EMPTY holds a null spell in this stub, unlike the mod, where it holds the registry's
     * placeholder none spell, so code that calls getSpell() on EMPTY gets null here.
     */
    public static final SpellData EMPTY = new SpellData(null, 0);
    public static final String SPELL_CONTAINER = "ISB_Spells";

    private final AbstractSpell spell;
    private final int level;

    public SpellData(AbstractSpell spell, int level) {
        this.spell = spell;
        this.level = level;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public int getLevel() {
        return level;
    }

    public static boolean isSpellContainer(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(SPELL_CONTAINER);
    }

    public static List<SpellData> getSpellContainer(ItemStack stack) {
        List<SpellData> spells = new ArrayList<>();
        if (!isSpellContainer(stack)) {
            return spells;
        }
        ListTag list = stack.m_41783_().m_128437_(SPELL_CONTAINER, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            spells.add(new SpellData(SpellRegistry.getSpell(new ResourceLocation(entry.m_128461_("id"))), entry.m_128451_("level")));
        }
        return spells;
    }

    public void writeTo(ItemStack stack) {
        ListTag list = stack.m_41784_().m_128437_(SPELL_CONTAINER, 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", spell.getSpellId());
        entry.m_128405_("level", level);
        list.add(entry);
        stack.m_41784_().m_128365_(SPELL_CONTAINER, list);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellData other && other.spell == spell && other.level == level;
    }

    @Override
    public int hashCode() {
        return Objects.hash(spell, level);
    }
}
