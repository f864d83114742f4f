// Stand-in for Forge's ForgeEventFactory (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event;

public class ForgeEventFactory {
}
