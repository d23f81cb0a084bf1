// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SpellDamageSource: a damage source of the spell's school damage type that remembers the spell.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class SpellDamageSource extends DamageSource {
    private final AbstractSpell spell;

    public SpellDamageSource(Entity directEntity, Entity causingEntity, AbstractSpell spell) {
        super(causingEntity.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(spell.getSchoolType().getDamageType()), directEntity, causingEntity);
        this.spell = spell;
    }

    public AbstractSpell spell() {
        return spell;
    }
}
