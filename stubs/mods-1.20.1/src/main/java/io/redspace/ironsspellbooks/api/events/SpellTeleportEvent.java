// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SpellTeleportEvent: posted before a spell teleports an entity; the target may be changed or cancelled.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class SpellTeleportEvent extends Event {
    private final AbstractSpell spell;
    private final Entity entity;
    private double targetX;
    private double targetY;
    private double targetZ;

    public SpellTeleportEvent(AbstractSpell spell, Entity entity, double targetX, double targetY, double targetZ) {
        this.spell = spell;
        this.entity = entity;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public Entity getEntity() {
        return entity;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    public void setTargetX(double targetX) {
        this.targetX = targetX;
    }

    public void setTargetY(double targetY) {
        this.targetY = targetY;
    }

    public void setTargetZ(double targetZ) {
        this.targetZ = targetZ;
    }
}
