// Stand-in for Forge's ServerLifecycleHooks (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
