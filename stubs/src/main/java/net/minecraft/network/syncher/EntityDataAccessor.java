// Stand-in for Minecraft's EntityDataAccessor (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.syncher;

/** Slot id of one synced value and how that value is serialized. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
