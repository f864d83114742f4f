// Stand-in for Minecraft's ItemLike (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
