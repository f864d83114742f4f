// Stand-in for Forge's ForgeRegistries (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
