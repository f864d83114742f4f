// Stand-in for Forge's ModList (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** The loaded mods: bunkercore and solsanor, plus any a test adds. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModInfo> mods = new ConcurrentHashMap<>();
    private final List<ModInfo> order = new ArrayList<>();

    /**
     * The list starts with these two fixed mods at version 1.0.0, not with the mods Forge finds on
     * disk.
     */
    private ModList() {
        addMod("bunkercore", "1.0.0");
        addMod("solsanor", "1.0.0");
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public IModFileInfo getModFileById(String modId) {
        ModInfo info = mods.get(modId);
        return info == null ? null : info.getOwningFile();
    }

    public synchronized ModInfo addMod(String modId, String version) {
        ModInfo info = mods.computeIfAbsent(modId, id -> new ModInfo(id, version, new IModFileInfo()));
        if (!order.contains(info)) order.add(info);
        return info;
    }


    public synchronized List<ModInfo> getMods() { return List.copyOf(order); }
}
