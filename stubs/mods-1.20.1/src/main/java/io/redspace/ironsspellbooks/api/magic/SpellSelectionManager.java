// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SpellSelectionManager: the spells a player can select (equipped spellbook, held items, event additions) and the selection.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.compat.Curios;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import top.theillusivec4.curios.api.CuriosApi;

public class SpellSelectionManager {
    public static final String MAINHAND = "mainhand";
    public static final String OFFHAND = "offhand";

    private final Player player;
    private final List<SelectionOption> selectionOptions = new ArrayList<>();

    public SpellSelectionManager(Player player) {
        this.player = player;
        addSpells(CuriosApi.getCurio(player, Curios.SPELLBOOK_SLOT), Curios.SPELLBOOK_SLOT);
        addSpells(player.m_21205_(), MAINHAND);
        addSpells(player.m_21206_(), OFFHAND);
        MinecraftForge.EVENT_BUS.post(new SpellSelectionEvent(player, this));
    }

    private void addSpells(ItemStack stack, String slot) {
        List<SpellData> spells = SpellData.getSpellContainer(stack);
        for (int i = 0; i < spells.size(); i++) {
            selectionOptions.add(new SelectionOption(spells.get(i), slot, i, selectionOptions.size()));
        }
    }

    public List<SelectionOption> getAllSpells() {
        return selectionOptions;
    }

    public SelectionOption getSelection() {
        MagicData magicData = MagicData.getPlayerMagicData(player);
        for (SelectionOption option : selectionOptions) {
            if (option.slot.equals(magicData.getSelectedSlot()) && option.slotIndex == magicData.getSelectedIndex()) {
                return option;
            }
        }
        return selectionOptions.isEmpty() ? null : selectionOptions.get(0);
    }

    public void makeSelection(int index) {
        SelectionOption option = selectionOptions.get(index);
        MagicData.getPlayerMagicData(player).setSelection(option.slot, option.slotIndex);
    }

    public static class SelectionOption {
        public final SpellData spellData;
        public final String slot;
        public final int slotIndex;
        public final int globalIndex;

        public SelectionOption(SpellData spellData, String slot, int slotIndex, int globalIndex) {
            this.spellData = spellData;
            this.slot = slot;
            this.slotIndex = slotIndex;
            this.globalIndex = globalIndex;
        }

        public CastSource getCastSource() {
            return slot.equals(MAINHAND) || slot.equals(OFFHAND) ? CastSource.SWORD : CastSource.SPELLBOOK;
        }
    }

    public static class SpellSelectionEvent extends Event {
        private final Player player;
        private final SpellSelectionManager manager;

        public SpellSelectionEvent(Player player, SpellSelectionManager manager) {
            this.player = player;
            this.manager = manager;
        }

        public Player getEntity() {
            return player;
        }

        public SpellSelectionManager getManager() {
            return manager;
        }

        public void addSelectionOption(SpellData spellData, String slot, int localSlotIndex) {
            manager.selectionOptions.add(new SelectionOption(spellData, slot, localSlotIndex, manager.selectionOptions.size()));
        }
    }
}
