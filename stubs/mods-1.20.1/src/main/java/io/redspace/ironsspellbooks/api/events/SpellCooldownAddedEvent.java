// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SpellCooldownAddedEvent: posted when a spell's cooldown is about to be put on a player.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class SpellCooldownAddedEvent extends Event {
    private final AbstractSpell spell;
    private final Player player;
    private final CastSource castSource;
    protected int effectiveCooldown;

    protected SpellCooldownAddedEvent(AbstractSpell spell, Player player, int effectiveCooldown, CastSource castSource) {
        this.spell = spell;
        this.player = player;
        this.effectiveCooldown = effectiveCooldown;
        this.castSource = castSource;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public Player getEntity() {
        return player;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    public int getEffectiveCooldown() {
        return effectiveCooldown;
    }

    @Cancelable
    public static class Pre extends SpellCooldownAddedEvent {
        public Pre(AbstractSpell spell, Player player, int effectiveCooldown, CastSource castSource) {
            super(spell, player, effectiveCooldown, castSource);
        }

        public void setEffectiveCooldown(int effectiveCooldown) {
            this.effectiveCooldown = effectiveCooldown;
        }
    }
}
