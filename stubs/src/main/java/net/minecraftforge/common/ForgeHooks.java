// Stand-in for Forge's ForgeHooks (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common;

public class ForgeHooks {
}
