// Stand-in for Minecraft's ChatFormatting (host engine, not rebuilt): only the members this project calls.
package net.minecraft;

public enum ChatFormatting {
}
