// Stand-in for Iron's Spells 'n Spellbooks RegisterConfigParametersEvent: collects the mods' own spell config parameters.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.config.SpellConfigParameter;

import java.util.List;

import net.neoforged.bus.api.Event;

public class RegisterConfigParametersEvent extends Event {
    private final List<SpellConfigParameter<?>> parameters;

    public RegisterConfigParametersEvent(List<SpellConfigParameter<?>> parameters) {
        this.parameters = parameters;
    }

    public void register(SpellConfigParameter<?> parameter) {
        parameters.add(parameter);
    }
}
