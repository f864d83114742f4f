// Stand-in for Minecraft's ServerLevel (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;

/**
 * A server-side level of a MinecraftServer. The host calls tick once per server tick: weather
 * countdowns, game time and day time advance, chunks and entities tick, removed entities leave.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private boolean daylightCycle = true;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ServerLevelData levelData, long seed) {
        super(dimension, typeOf(dimension), false, levelData, seed,
                dimension == f_46428_ ? -64 : 0, dimension == f_46428_ ? 320 : 256);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    /** Sky light in the overworld only, a ceiling in the nether only. */
    private static DimensionType typeOf(ResourceKey<Level> dimension) {
        return new DimensionType(dimension != f_46429_ && dimension != f_46430_, dimension == f_46429_);
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    @Override public LevelLightEngine m_5518_() { return chunkSource.m_7827_(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }


    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (net.minecraft.world.entity.player.Player player : super.m_6907_()) {
            if (player instanceof ServerPlayer serverPlayer) players.add(serverPlayer);
        }
        return players;
    }

    /** Particles are only drawn on clients; reports how many players the packet would reach. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // This stub sends no packet and ignores distance, so every player in the level counts;
        // Minecraft counts only the players near enough that the packet actually went to them.
        return m_6907_().size();
    }

    public LevelEntityGetter<Entity> m_142646_() {
        return new LevelEntityGetter<>() {
            @Override
            public Iterable<Entity> m_142273_() { return m_8583_(); }

            @Override
            public <U extends Entity> void m_142137_(EntityTypeTest<Entity, U> test, AABB box, AbortableIterationConsumer<U> action) {
                for (Entity entity : m_6443_(Entity.class, box, e -> true)) {
                    U found = test.tryCast(entity);
                    if (found != null && action.accept(found).shouldAbort()) return;
                }
            }
        };
    }

    /** Adds the entity; its passengers ride along with it and are not added on their own. */
    public void m_8860_(Entity entity) { m_7967_(entity); }

    /**
     * Sets the weather: clear for clearTime ticks, or raining/thundering for weatherTime ticks.
     */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        levelData.m_6393_(clearTime);
        levelData.m_6399_(weatherTime);
        levelData.setThunderTime(weatherTime);
        levelData.setRaining(raining);
        levelData.setThundering(thundering);
    }

    /** Resets the countdown that keeps the level from saving while it is idle; nothing is idle here. */
    public void m_8886_() {
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        // This stub advances the weather in every dimension, while Minecraft advances it only in
        // levels whose dimension type has sky light.
        if (m_46469_().m_46207_(GameRules.f_46150_)) advanceWeather();
        tickWeather();
        levelData.setGameTime(levelData.getGameTime() + 1L);
        // The flag is private and always true, so day time always advances here, while Minecraft
        // checks the daylight game rule on each tick.
        if (daylightCycle) levelData.setDayTime(levelData.getDayTime() + 1L);
        // This stub passes 3 whenever the rule is above zero and 0 otherwise, while Minecraft
        // passes the rule's own value as the random tick speed.
        for (LevelChunk chunk : loadedChunks()) tickChunk(chunk, m_46469_().m_46215_(GameRules.f_46149_) > 0 ? 3 : 0);
        for (Entity entity : m_8583_()) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
        purgeRemovedEntities();
    }

    /** Random block ticks: no block does anything on its own in the stand-in. */
    public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
    }

    /** Counts down the clear, rain and thunder timers and flips rain and thunder when they run out. */
    private void advanceWeather() {
        int clear = levelData.m_6537_();
        if (clear > 0) {
            levelData.m_6393_(clear - 1);
            levelData.setThunderTime(levelData.isThundering() ? 0 : 1);
            levelData.m_6399_(levelData.isRaining() ? 0 : 1);
            levelData.setThundering(false);
            levelData.setRaining(false);
            return;
        }
        int thunder = levelData.getThunderTime();
        if (thunder > 0) {
            if (--thunder == 0) levelData.setThundering(!levelData.isThundering());
        } else {
            thunder = levelData.isThundering() ? 3600 + f_46441_.m_188503_(12000) : 12000 + f_46441_.m_188503_(168000);
        }
        levelData.setThunderTime(thunder);
        int rain = levelData.m_6531_();
        if (rain > 0) {
            if (--rain == 0) levelData.setRaining(!levelData.isRaining());
        } else {
            rain = levelData.isRaining() ? 12000 + f_46441_.m_188503_(12000) : 12000 + f_46441_.m_188503_(168000);
        }
        levelData.m_6399_(rain);
    }
}
