package io.redspace.ironsspellbooks.compat;

public class Curios {
}
