/*
 * Forge event that freezes a snapshot of a server level's time when it is built. The constructor
 * splits the level's time value into a within-day tick (remainder by 24000) and a whole-day count
 * (quotient), and maps the tick to a phase through BunkerTriggeredPhase. The caller supplies the
 * new-day and phase-change flags, and the phase checks and day-range helpers read only these
 * stored values.
 */
package org.com.bunkercore.registry.build;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BunkerCoreTimeCheckEvent extends Event {

    private final ServerLevel level;

    @Nullable
    private final ServerPlayer player;

    private final ResourceKey<Level> dimension;

    private final long dayTime;

    private final long totalWorldDays;

    private final BunkerTriggeredPhase currentPhase;

    private final boolean isNewDay;

    private final boolean isPhaseChanged;


    public BunkerCoreTimeCheckEvent(@NotNull ServerLevel level,
                                    boolean isNewDay,
                                    boolean isPhaseChanged) {
        // For events with no player attached; getPlayer then returns null.
        this(level, null, isNewDay, isPhaseChanged);
    }


    public BunkerCoreTimeCheckEvent(@NotNull ServerLevel level,
                                    @Nullable ServerPlayer player,
                                    boolean isNewDay,
                                    boolean isPhaseChanged) {
        this.level = level;
        this.player = player;
        this.dimension = level.m_46472_();
        // Both values come from the same call, so for 30000 the tick is 6000, the day count is 1
        // and the phase is NOON. A negative value keeps its sign under %, so -100 gives tick -100
        // and phase MORNING.
        this.dayTime = level.m_46468_() % 24000L;
        this.totalWorldDays = level.m_46468_() / 24000L;
        this.currentPhase = BunkerTriggeredPhase.getPhaseByTime(this.dayTime);
        this.isNewDay = isNewDay;
        this.isPhaseChanged = isPhaseChanged;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean isClientSide() {
        // Unlike the other getters, this one asks the level on every call instead of reading a
        // value fixed in the constructor.
        return level.m_5776_();
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public long getDayTime() {
        return dayTime;
    }

    public long getTotalWorldDays() {
        return totalWorldDays;
    }
    public BunkerTriggeredPhase getCurrentPhase() {
        return currentPhase;
    }

    public boolean isNewDay() {
        return isNewDay;
    }

    public boolean isPhaseChanged() {
        return isPhaseChanged;
    }

    public boolean isMorning() {
        return currentPhase == BunkerTriggeredPhase.MORNING;
    }

    public boolean isNoon() {
        return currentPhase == BunkerTriggeredPhase.NOON;
    }

    public boolean isEvening() {
        return currentPhase == BunkerTriggeredPhase.EVENING;
    }

    public boolean isNight() {
        return currentPhase == BunkerTriggeredPhase.NIGHT;
    }

    /**
     * Inclusive at both ends: with 2 and 4 it is true on days 2, 3 and 4, and it is always false
     * when startDay is greater than endDay.
     */
    public boolean isBetweenDays(long startDay, long endDay) {
        return totalWorldDays >= startDay && totalWorldDays <= endDay;
    }

    /**
     * Day numbers start at 0, so the first day in the world matches isExactDay(0).
     */
    public boolean isExactDay(long day) {
        return totalWorldDays == day;
    }
}
