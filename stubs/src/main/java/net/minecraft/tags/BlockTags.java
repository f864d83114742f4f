// Stand-in for Minecraft's BlockTags (host engine, not rebuilt): only the members this project calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Block tags; ids made from each field's own name. */
public class BlockTags {
    public static final TagKey<Block> f_13029_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13029_"));
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13035_"));
    public static final TagKey<Block> f_13038_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13038_"));
    public static final TagKey<Block> f_13041_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13041_"));
    public static final TagKey<Block> f_13070_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13070_"));
    public static final TagKey<Block> f_13089_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13089_"));
    public static final TagKey<Block> f_13104_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13104_"));
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13106_"));
    public static final TagKey<Block> f_144274_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144274_"));
    public static final TagKey<Block> f_144280_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144280_"));
    public static final TagKey<Block> f_144282_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144282_"));
    public static final TagKey<Block> f_215838_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_215838_"));
    public static final TagKey<Block> f_278411_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_278411_"));
}
