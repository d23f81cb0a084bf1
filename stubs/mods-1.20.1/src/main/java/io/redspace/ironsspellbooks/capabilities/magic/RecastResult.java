package io.redspace.ironsspellbooks.capabilities.magic;

public enum RecastResult {
}
