// Stand-in for Minecraft's Language (host engine, not rebuilt): only the members this project calls.
package net.minecraft.locale;

public class Language {
}
