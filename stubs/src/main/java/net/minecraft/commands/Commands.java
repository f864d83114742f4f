// Stand-in for Minecraft's Commands (host engine, not rebuilt): only the members this project calls.
package net.minecraft.commands;

public class Commands {
}
