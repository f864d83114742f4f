// Stand-in for Forge's BuildCreativeModeTabContentsEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event;

public class BuildCreativeModeTabContentsEvent {
}
