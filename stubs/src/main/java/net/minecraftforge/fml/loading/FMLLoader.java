// Stand-in for Forge's FMLLoader (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.loading;

public class FMLLoader {
}
