package io.redspace.ironsspellbooks.gui.overlays;

public class ManaBarOverlay {
}
