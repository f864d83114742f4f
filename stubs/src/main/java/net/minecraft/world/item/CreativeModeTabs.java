// Stand-in for Minecraft's CreativeModeTabs (host engine, not rebuilt): keys of the vanilla tabs the project names.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256797_ = key("combat");
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");

    private static ResourceKey<CreativeModeTab> key(String id) {
        return ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation(id));
    }
}
