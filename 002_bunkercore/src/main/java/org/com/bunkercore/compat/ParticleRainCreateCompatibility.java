/*
 * Reports whether the mod combination that needs a particle compatibility path is loaded.
 */
package org.com.bunkercore.compat;

import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.LoadingModList;

public final class ParticleRainCreateCompatibility {
    private ParticleRainCreateCompatibility() {
    }

    public static boolean enabled() {
        LoadingModList mods = FMLLoader.getLoadingModList();
        // Returns false before mod loading has built its list. Otherwise the first two mod ids
        // must be at the exact version strings shown, and the third may be at any version.
        return mods != null
                && mods.getMods().stream().anyMatch(mod -> mod.getModId().equals("asyncparticles")
                && mod.getVersion().toString().equals("20.1.4.0-beta.2"))
                && mods.getMods().stream().anyMatch(mod -> mod.getModId().equals("particlerain")
                && mod.getVersion().toString().equals("4.0.3"))
                && mods.getMods().stream().anyMatch(mod -> mod.getModId().equals("create"));
    }
}
