package io.redspace.ironsspellbooks.api.item;

public class UpgradeData {
}
