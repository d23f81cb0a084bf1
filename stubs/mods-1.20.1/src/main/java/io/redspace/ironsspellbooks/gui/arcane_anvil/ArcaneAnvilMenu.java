package io.redspace.ironsspellbooks.gui.arcane_anvil;

public class ArcaneAnvilMenu {
}
