// Stand-in for Forge's FMLPaths (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.loading;

public enum FMLPaths {
}
