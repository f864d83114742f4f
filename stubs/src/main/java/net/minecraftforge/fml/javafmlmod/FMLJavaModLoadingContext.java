// Stand-in for Forge's FMLJavaModLoadingContext (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** One mod's loading context with its own mod bus; the host makes it current while it constructs that mod. */
public class FMLJavaModLoadingContext {
    private static volatile FMLJavaModLoadingContext current;
    private final String modId;
    private final IEventBus modEventBus = new EventBus();

    public FMLJavaModLoadingContext(String modId) { this.modId = modId; }

    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("No mod is being loaded");
        return current;
    }

    public static void setCurrent(FMLJavaModLoadingContext context) { current = context; }

    public String getModId() { return modId; }

    public IEventBus getModEventBus() { return modEventBus; }
}
