package io.redspace.ironsspellbooks.util;

public class UpgradeUtils {
}
