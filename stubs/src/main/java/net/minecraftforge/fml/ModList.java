// Stand-in for Forge's ModList (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml;

public class ModList {
}
