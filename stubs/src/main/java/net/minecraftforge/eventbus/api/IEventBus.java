// Stand-in for Forge's IEventBus (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
