package io.redspace.ironsspellbooks.api.spells;

public class SchoolType {
}
