// Stand-in for Forge's RegisterClientReloadListenersEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: listeners the client runs when it (re)loads its resources. */
public class RegisterClientReloadListenersEvent extends Event {
    private final List<SimplePreparableReloadListener<?>> listeners = new ArrayList<>();

    /**
     * Takes only SimplePreparableReloadListener; Forge accepts any PreparableReloadListener.
     */
    public void registerReloadListener(SimplePreparableReloadListener<?> reloadListener) { listeners.add(reloadListener); }

    public List<SimplePreparableReloadListener<?>> getListeners() { return listeners; }
}
