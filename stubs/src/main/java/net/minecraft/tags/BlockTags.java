// Stand-in for Minecraft's BlockTags (host engine, not rebuilt): only the members this project calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Block tags under the game's ids. */
public class BlockTags {
    public static final TagKey<Block> f_13029_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "sand"));
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "leaves"));
    public static final TagKey<Block> f_13038_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "beds"));
    public static final TagKey<Block> f_13041_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "flowers"));
    public static final TagKey<Block> f_13070_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "wither_immune"));
    public static final TagKey<Block> f_13089_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "wool"));
    public static final TagKey<Block> f_13104_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "saplings"));
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "logs"));
    public static final TagKey<Block> f_144274_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "occludes_vibration_signals"));
    public static final TagKey<Block> f_144280_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "mineable/axe"));
    public static final TagKey<Block> f_144282_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "mineable/pickaxe"));
    public static final TagKey<Block> f_215838_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "dampens_vibrations"));
    public static final TagKey<Block> f_278411_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "replaceable_by_trees"));
}
