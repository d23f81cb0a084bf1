// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.common.util.TriState: true, false or default.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
