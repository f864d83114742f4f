// Stand-in for Minecraft's FormattedCharSequence (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util;

public interface FormattedCharSequence {
}
