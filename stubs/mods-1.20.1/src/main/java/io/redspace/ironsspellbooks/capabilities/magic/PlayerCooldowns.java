// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 PlayerCooldowns: spell cooldowns in ticks, counted down each tick.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Map;

public class PlayerCooldowns {
    private final Map<String, Integer> cooldowns = new HashMap<>();

    public void addCooldown(AbstractSpell spell, int ticks) {
        if (ticks > 0) {
            cooldowns.put(spell.getSpellId(), ticks);
        }
    }

    public boolean isOnCooldown(AbstractSpell spell) {
        return cooldowns.containsKey(spell.getSpellId());
    }

    public int getCooldownRemaining(AbstractSpell spell) {
        return cooldowns.getOrDefault(spell.getSpellId(), 0);
    }

    public void tick() {
        cooldowns.replaceAll((spell, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }
}
