// Stand-in for Minecraft's SimplePreparableReloadListener (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload in two steps: prepare reads, apply uses what was read. */
public abstract class SimplePreparableReloadListener<T> {
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    /** Runs both steps in order on the calling thread. */
    public void reload(ResourceManager manager, ProfilerFiller profiler) {
        // Minecraft prepares on a background executor and applies on the game executor.
        m_5787_(m_5944_(manager, profiler), manager, profiler);
    }
}
