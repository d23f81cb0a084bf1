package net.neoforged.neoforge.common.util;

public enum TriState {
}
