// Stand-in for Forge's FMLPaths (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** Folders under the run folder; the host sets the run folder before the mods load. */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static volatile Path runFolder = Paths.get("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /**
     * Only resolves the path and creates no folder; Forge creates these folders when it sets its
     * paths up.
     */
    public Path get() { return relative.isEmpty() ? runFolder : runFolder.resolve(relative); }

    public static void setRunFolder(Path folder) { runFolder = folder.toAbsolutePath(); }
}
