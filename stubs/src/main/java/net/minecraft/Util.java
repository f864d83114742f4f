// Stand-in for Minecraft's Util (host engine, not rebuilt): only the members this project calls.
package net.minecraft;

public class Util {
}
