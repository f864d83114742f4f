// Stand-in for Forge's SubscribeEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
