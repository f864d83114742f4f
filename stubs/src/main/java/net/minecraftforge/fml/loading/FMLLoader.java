// Stand-in for Forge's FMLLoader (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLLoader {
    /**
     * Always CLIENT here, since nothing sets it; Forge takes it from the launch target.
     */
    private static volatile Dist dist = Dist.CLIENT;

    /** The mods found at start; the same mods ModList reports. */
    public static LoadingModList getLoadingModList() { return LoadingModList.get(); }

    /** CLIENT unless the host runs as a dedicated server. */
    public static Dist getDist() { return dist; }
}
