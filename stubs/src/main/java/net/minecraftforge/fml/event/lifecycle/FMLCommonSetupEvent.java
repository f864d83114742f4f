// Stand-in for Forge's FMLCommonSetupEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
