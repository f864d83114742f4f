// Stand-in for Minecraft's Boat (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    /**
     * Always air in this stub, unlike the game's boat, which drops the boat item of its wood type.
     */
    private final Item dropItem = ItemStack.f_41583_.m_41720_();

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    /** The item a broken boat drops. */
    public Item m_38369_() { return dropItem; }
}
