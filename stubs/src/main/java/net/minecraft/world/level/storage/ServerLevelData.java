// Stand-in for Minecraft's ServerLevelData (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;

/** The clock, weather countdowns, difficulty and game rules of a level. */
public class ServerLevelData implements LevelData {
    private final GameRules gameRules = new GameRules();
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private int rainTime;
    private int thunderTime;
    private int clearWeatherTime;
    /**
     * No setter exists, so getDifficulty always gives NORMAL; in Minecraft, ServerLevelData is an
     * interface and not a class with its own fields.
     */
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean hardcore;

    public GameRules gameRules() { return gameRules; }

    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public boolean isRaining() { return raining; }
    public void setRaining(boolean raining) { this.raining = raining; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }

    public int m_6531_() { return rainTime; }
    public void m_6399_(int ticks) { this.rainTime = ticks; }
    public int getThunderTime() { return thunderTime; }
    public void setThunderTime(int ticks) { this.thunderTime = ticks; }
    public int m_6537_() { return clearWeatherTime; }
    public void m_6393_(int ticks) { this.clearWeatherTime = ticks; }

    @Override
    public boolean m_5466_() { return hardcore; }
    public void setHardcore(boolean hardcore) { this.hardcore = hardcore; }

    public Difficulty getDifficulty() { return difficulty; }
}
