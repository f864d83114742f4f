// Stand-in for Minecraft's GameEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
    public static final GameEvent f_157778_ = new GameEvent("projectile_land");

    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }

    /** Who caused a game event and the block state involved, if any. */
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context m_223719_(Entity source, BlockState state) { return new Context(source, state); }
    }
}
