// Stand-in for Minecraft's SectionPos (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core;

public class SectionPos {
}
