// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 ModifyDefaultConfigValuesEvent: lets mods set a spell's default config values.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.config.SpellConfigParameter;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.Map;

import net.minecraftforge.eventbus.api.Event;

public class ModifyDefaultConfigValuesEvent extends Event {
    private final AbstractSpell spell;
    private final Map<SpellConfigParameter<?>, Object> defaults;

    public ModifyDefaultConfigValuesEvent(AbstractSpell spell, Map<SpellConfigParameter<?>, Object> defaults) {
        this.spell = spell;
        this.defaults = defaults;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public <T> void setDefaultValue(SpellConfigParameter<T> parameter, T value) {
        defaults.put(parameter, value);
    }
}
