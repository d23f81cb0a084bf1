package io.redspace.ironsspellbooks.api.registry;

public class SpellRegistry {
}
