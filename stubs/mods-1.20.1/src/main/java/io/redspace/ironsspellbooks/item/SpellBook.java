package io.redspace.ironsspellbooks.item;

public class SpellBook {
}
