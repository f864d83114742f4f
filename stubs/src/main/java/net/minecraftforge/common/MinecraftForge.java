// Stand-in for Forge's MinecraftForge (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common;

public class MinecraftForge {
}
