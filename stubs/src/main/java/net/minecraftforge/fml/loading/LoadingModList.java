// Stand-in for Forge's LoadingModList (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.loading;

public class LoadingModList {
}
