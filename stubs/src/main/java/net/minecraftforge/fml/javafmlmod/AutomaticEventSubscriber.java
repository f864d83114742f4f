// Stand-in for Forge's AutomaticEventSubscriber (host engine, not rebuilt): puts @Mod.EventBusSubscriber classes on their bus.
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

public class AutomaticEventSubscriber {
    /**
     * Registers each class annotated for this dist and mod (an empty modid means the mod that holds it)
     * on the Forge bus or on the context's mod bus; returns how many were registered.
     */
    public static int inject(FMLJavaModLoadingContext context, Dist dist, Iterable<Class<?>> classes) {
        // Forge finds these classes in the mod file's scan data and returns nothing; here the
        // caller passes loaded classes and gets a count.
        int count = 0;
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(context.getModId())) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS).register(c);
            count++;
        }
        return count;
    }
}
