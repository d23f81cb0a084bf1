package io.redspace.ironsspellbooks.registries;

public class EntityRegistry {
}
