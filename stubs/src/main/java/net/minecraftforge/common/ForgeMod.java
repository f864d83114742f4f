// Stand-in for Forge's ForgeMod (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common;

public class ForgeMod {
}
