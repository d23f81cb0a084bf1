package io.redspace.ironsspellbooks.api.events;

public class SpellCooldownAddedEvent {
}
