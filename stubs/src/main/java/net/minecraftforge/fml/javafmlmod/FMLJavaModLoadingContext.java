// Stand-in for Forge's FMLJavaModLoadingContext (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
