package io.redspace.ironsspellbooks.capabilities.magic;

public class PlayerRecasts {
}
