// Stand-in for Minecraft's EntityDataAccessor (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
