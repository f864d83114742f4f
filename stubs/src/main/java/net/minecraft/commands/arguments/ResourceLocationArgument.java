// Stand-in for Minecraft's ResourceLocationArgument (host engine, not rebuilt): only the members this project calls.
package net.minecraft.commands.arguments;

public class ResourceLocationArgument {
}
