// Stand-in for NeoForge FML 1.21.1 net.neoforged.fml.loading.FMLPaths: the game folder (system property standin.gamedir,
// else ./run) and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("standin.gamedir", "run")).resolve(relative);
    }
}
