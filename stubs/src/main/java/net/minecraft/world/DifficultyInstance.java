// Stand-in for Minecraft's DifficultyInstance (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world;

/** The level's difficulty as it applies at one place and time. */
public class DifficultyInstance {
    private final Difficulty base;
    private final long dayTime;

    /**
     * Derives no effective difficulty, which the game computes from time and moon.
     */
    public DifficultyInstance(Difficulty base, long dayTime) {
        this.base = base;
        this.dayTime = dayTime;
    }

    public Difficulty getDifficulty() { return base; }

    public long getDayTime() { return dayTime; }
}
