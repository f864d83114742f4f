// Stand-in for Minecraft's LootContextParams (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
