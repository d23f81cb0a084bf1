package io.redspace.ironsspellbooks.damage;

public class DamageSources {
}
