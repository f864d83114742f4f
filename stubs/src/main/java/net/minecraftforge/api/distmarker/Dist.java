// Stand-in for Forge's Dist (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
}
