// Stand-in for Minecraft's EntityArgument (host engine, not rebuilt): only the members this project calls.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
