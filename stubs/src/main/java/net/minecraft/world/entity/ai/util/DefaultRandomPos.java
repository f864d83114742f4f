// Stand-in for Minecraft's DefaultRandomPos (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
