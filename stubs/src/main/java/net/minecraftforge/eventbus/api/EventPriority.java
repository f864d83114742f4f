// Stand-in for Forge's EventPriority (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
}
