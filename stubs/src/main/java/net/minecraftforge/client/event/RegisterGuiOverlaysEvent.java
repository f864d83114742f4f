// Stand-in for Forge's RegisterGuiOverlaysEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus; overlays registered here are drawn over the HUD in registration order. */
public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    /**
     * A repeated id replaces the old overlay here; Forge rejects it.
     */
    public void registerAboveAll(String id, IGuiOverlay overlay) { overlays.put(id, overlay); }

    public Map<String, IGuiOverlay> getOverlays() { return overlays; }
}
