// Stand-in for Forge's PlayerXpEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerXpEvent extends PlayerEvent {
    public PlayerXpEvent(Player player) { super(player); }

    /** Posted when a player gains or loses levels; levels is the change. */
    @Cancelable
    public static class LevelChange extends PlayerXpEvent {
        /**
         * Final here, unlike Forge, where setLevels can change it.
         */
        private final int levels;

        public LevelChange(Player player, int levels) {
            super(player);
            this.levels = levels;
        }

        public int getLevels() { return levels; }
    }
}
