// Stand-in for Forge's ViewportEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.event;

public class ViewportEvent {
    public static class ComputeCameraAngles {
    }
}
