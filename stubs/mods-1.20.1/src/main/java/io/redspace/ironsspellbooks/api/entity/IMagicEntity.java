package io.redspace.ironsspellbooks.api.entity;

public interface IMagicEntity {
}
