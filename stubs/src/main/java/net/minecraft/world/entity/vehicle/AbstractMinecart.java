// Stand-in for Minecraft's AbstractMinecart (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() { }

    /**
     * This method and the next are empty in this stub, unlike the game's minecart, which saves and
     * loads its own state here.
     */
    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    protected void m_7378_(CompoundTag tag) { }
}
