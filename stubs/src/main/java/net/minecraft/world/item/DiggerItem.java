// Stand-in for Minecraft's DiggerItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A tool that digs the blocks of one tag at its tier's speed. */
public class DiggerItem extends TieredItem {
    private final TagKey<Block> blocks;
    private final float attackDamage;
    private final float attackSpeed;

    public DiggerItem(float attackDamage, float attackSpeed, Tier tier, TagKey<Block> blocks, Properties properties) {
        super(tier, properties);
        this.blocks = blocks;
        this.attackDamage = attackDamage + tier.m_6631_();
        this.attackSpeed = attackSpeed;
    }

    @Override float destroySpeed(BlockState state) {
        return blocks != null && state.m_204336_(blocks) ? m_43314_().m_6624_() : 1.0F;
    }

    /**
     * Only the tag is checked here, but the game also needs a high enough tier, so wood is not
     * right for diamond ore.
     */
    @Override boolean correctToolFor(BlockState state) { return blocks != null && state.m_204336_(blocks); }
}
