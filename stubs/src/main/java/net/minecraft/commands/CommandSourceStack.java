// Stand-in for Minecraft's CommandSourceStack (host engine, not rebuilt): only the members this project calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
