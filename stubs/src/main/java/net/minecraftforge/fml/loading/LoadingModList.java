// Stand-in for Forge's LoadingModList (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.loading;

import java.util.List;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

/** The mods found at start: a view of ModList. */
public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() { return INSTANCE; }

    public List<ModInfo> getMods() { return ModList.get().getMods(); }
}
