// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 RegisterConfigParametersEvent: collects the mods' own spell config parameters.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.config.SpellConfigParameter;

import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class RegisterConfigParametersEvent extends Event {
    private final List<SpellConfigParameter<?>> parameters;

    public RegisterConfigParametersEvent(List<SpellConfigParameter<?>> parameters) {
        this.parameters = parameters;
    }

    public void register(SpellConfigParameter<?> parameter) {
        parameters.add(parameter);
    }
}
