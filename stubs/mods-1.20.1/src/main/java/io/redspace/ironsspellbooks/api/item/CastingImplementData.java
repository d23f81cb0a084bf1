package io.redspace.ironsspellbooks.api.item;

public class CastingImplementData {
}
