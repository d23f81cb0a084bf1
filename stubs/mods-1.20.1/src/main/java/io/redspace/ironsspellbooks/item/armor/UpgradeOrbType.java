package io.redspace.ironsspellbooks.item.armor;

public class UpgradeOrbType {
}
