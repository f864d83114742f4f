// Stand-in for Minecraft's Drowned (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Keeps Zombie's under-water conversion, which Minecraft's Drowned turns off.
 */
public class Drowned extends Zombie {
    public Drowned(EntityType<? extends Drowned> type, Level level) {
        super(type, level);
    }
}
