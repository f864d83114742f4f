// Stand-in for Forge's PlayLevelSoundEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event;

import java.util.function.Supplier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a level plays a sound; cancelling silences it. */
@Cancelable
public class PlayLevelSoundEvent extends Event {
    private final Level level;
    /**
     * Listeners here cannot swap the sound, source, volume or pitch; Forge's event has setters for
     * them.
     */
    private final Supplier<SoundEvent> sound;

    public PlayLevelSoundEvent(Level level, Supplier<SoundEvent> sound) {
        this.level = level;
        this.sound = sound;
    }

    public Level getLevel() { return level; }

    public Supplier<SoundEvent> getSound() { return sound; }

    public static class AtPosition extends PlayLevelSoundEvent {
        private final Vec3 position;

        public AtPosition(Level level, Vec3 position, Supplier<SoundEvent> sound) {
            super(level, sound);
            this.position = position;
        }

        public Vec3 getPosition() { return position; }
    }
}
