// Stand-in for Iron's Spells 'n Spellbooks DamageSources: spell damage (SpellDamageEvent, then magic resistance, then hurt) and friendly fire.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.util.Utils;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;

public class DamageSources {
    public static boolean applyDamage(Entity target, float baseAmount, DamageSource source) {
        if (!(target instanceof LivingEntity living && source instanceof SpellDamageSource spellSource)) {
            return target.hurt(source, baseAmount);
        }
        SpellDamageEvent event = NeoForge.EVENT_BUS.post(new SpellDamageEvent(living, baseAmount, spellSource));
        if (event.isCanceled()) {
            return false;
        }
        double resist = Utils.getAttributeValue(living, AttributeRegistry.SPELL_RESIST)
                * spellSource.spell().getSchoolType().getResistanceFor(living);
        return living.hurt(source, (float) (event.getAmount() * (2 - Math.min(1.75, resist))));
    }

    public static boolean isFriendlyFireBetween(Entity attacker, Entity target) {
        return attacker != null && target != null && attacker.isAlliedTo(target)
                && attacker.getTeam() != null && !attacker.getTeam().isAllowFriendlyFire();
    }
}
