// Stand-in for Minecraft's SharedSuggestionProvider (host engine, not rebuilt): only the members this project calls.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
