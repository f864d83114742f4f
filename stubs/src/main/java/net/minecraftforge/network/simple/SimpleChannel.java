// Stand-in for Forge's SimpleChannel (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
