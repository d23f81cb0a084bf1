// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 DamageSources: spell damage (SpellDamageEvent, then magic resistance, then hurt) and friendly fire.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.util.Utils;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public class DamageSources {
    public static boolean applyDamage(Entity target, float baseAmount, DamageSource source) {
        if (!(target instanceof LivingEntity living && source instanceof SpellDamageSource spellSource)) {
            return target.m_6469_(source, baseAmount);
        }
        SpellDamageEvent event = new SpellDamageEvent(living, baseAmount, spellSource);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        double resist = Utils.getAttributeValue(living, AttributeRegistry.SPELL_RESIST.get())
                * spellSource.spell().getSchoolType().getResistanceFor(living);
        return living.m_6469_(source, (float) (event.getAmount() * (2 - Math.min(1.75, resist))));
    }

    public static boolean isFriendlyFireBetween(Entity attacker, Entity target) {
        return attacker != null && target != null && attacker.m_7307_(target)
                && attacker.m_5647_() != null && !attacker.m_5647_().m_6260_();
    }
}
