package io.redspace.ironsspellbooks.api.backwards_compat;

public class UpgradeTypeCache {
}
