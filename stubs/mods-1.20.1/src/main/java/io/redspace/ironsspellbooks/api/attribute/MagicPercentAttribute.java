package io.redspace.ironsspellbooks.api.attribute;

public class MagicPercentAttribute {
}
