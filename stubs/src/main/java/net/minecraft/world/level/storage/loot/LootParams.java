// Stand-in for Minecraft's LootParams (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder<T> {
    }
}
