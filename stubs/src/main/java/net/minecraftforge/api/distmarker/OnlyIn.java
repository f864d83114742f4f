// Stand-in for Forge's OnlyIn (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
}
