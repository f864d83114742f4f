// Stand-in for Minecraft's Level (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * A level held in memory: chunks of block states (air where nothing was set), the entities in
 * it, its clock and weather. Nothing is generated, lit or simulated; the host advances time.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    public boolean captureBlockSnapshots;

    protected final ServerLevelData levelData;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final int minY;
    private final int maxY;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private RegistryAccess registryAccess = RegistryAccess.SHARED;
    private DamageSources damageSources;
    private Holder<Biome> defaultBiome = new Holder.Reference<>(null, new Biome.BiomeBuilder().m_47609_(0.8F).m_47611_(0.4F)
            .m_47603_(new BiomeSpecialEffects.Builder().m_48019_(0xC0D8FF).m_48034_(0x3F76E4).m_48037_(0x050533).m_48040_(0x78A7FF).m_48018_())
            .m_47605_(new MobSpawnSettings.Builder().m_48381_()).m_47601_(new BiomeGenerationSettings.PlainBuilder().m_255380_()).m_47592_());
    private int seaLevel = 63;
    protected float oRainLevel;
    protected float rainLevel;
    protected float oThunderLevel;
    protected float thunderLevel;

    /** A level of the given dimension spanning heights minY (inclusive) to maxY (exclusive). */
    public Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide, ServerLevelData levelData,
                 long seed, int minY, int maxY) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.f_46443_ = clientSide;
        this.levelData = levelData;
        this.f_46441_ = RandomSource.m_216335_(seed);
        this.minY = minY;
        this.maxY = maxY;
    }

    // --- identity and services ---

    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public DimensionType m_6042_() { return dimensionType; }
    public boolean m_5776_() { return f_46443_; }
    @Override public RandomSource m_213780_() { return f_46441_; }
    public LevelData m_6106_() { return levelData; }
    public GameRules m_46469_() { return levelData.gameRules(); }
    public Difficulty m_46791_() { return levelData.getDifficulty(); }
    @Override public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_(), m_46468_()); }
    public WorldBorder m_6857_() { return worldBorder; }
    public LevelLightEngine m_5518_() { return lightEngine; }
    public RegistryAccess m_9598_() { return registryAccess; }

    public synchronized DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    @Override public MinecraftServer m_7654_() { return null; }
    public int m_5736_() { return seaLevel; }

    /** Debug worlds refuse block writes; the stand-in makes none. */
    public boolean m_46659_() { return false; }

    // --- time ---

    public long m_46467_() { return levelData.getGameTime(); }
    public long m_46468_() { return levelData.getDayTime(); }
    public void setGameTime(long time) { levelData.setGameTime(time); }
    public void setDayTime(long time) { levelData.setDayTime(time); }

    /** How far the sun has gone round over the day, as a fraction 0..1 of a full turn. */
    public float m_46942_(float partialTick) {
        double d = (m_46468_() % 24000L + partialTick) / 24000.0D - 0.25D;
        d -= Math.floor(d);
        double e = 0.5D - Math.cos(d * Math.PI) / 2.0D;
        return (float) (d * 2.0D + e) / 3.0F;
    }

    public int m_46941_() { return (int) (m_46468_() / 24000L % 8L + 8L) % 8; }

    /** Night runs from 13000 to 23000 in the day's 24000 ticks. */
    public boolean m_46462_() {
        long t = Math.floorMod(m_46468_(), 24000L);
        return t >= 13000L && t < 23000L;
    }

    // --- weather ---

    public float m_46722_(float partialTick) { return oRainLevel + (rainLevel - oRainLevel) * partialTick; }
    public float thunderLevel(float partialTick) { return (oThunderLevel + (thunderLevel - oThunderLevel) * partialTick) * m_46722_(partialTick); }
    public boolean m_46471_() { return m_46722_(1.0F) > 0.2F; }
    public boolean m_46470_() { return thunderLevel(1.0F) > 0.9F; }

    public boolean m_46758_(BlockPos pos) {
        if (!m_46471_() || !m_45527_(pos)) return false;
        if (m_5452_(Heightmap.Types.MOTION_BLOCKING, pos).m_123342_() > pos.m_123342_()) return false;
        return m_204166_(pos).m_203334_().m_264600_(pos) == Biome.Precipitation.RAIN;
    }

    /** Moves the rain and thunder levels a step toward what the level data says (0.01 a tick). */
    protected void tickWeather() {
        oRainLevel = rainLevel;
        oThunderLevel = thunderLevel;
        rainLevel = step(rainLevel, levelData.isRaining() ? 1.0F : 0.0F);
        thunderLevel = step(thunderLevel, levelData.isThundering() ? 1.0F : 0.0F);
    }

    private static float step(float from, float to) {
        return from < to ? Math.min(to, from + 0.01F) : Math.max(to, from - 0.01F);
    }

    // --- height ---

    @Override public int m_141937_() { return minY; }
    @Override public int m_151558_() { return maxY; }

    /** Inside the build height and the horizontal limits of the world. */
    public boolean m_46739_(BlockPos pos) {
        return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
    }

    public boolean m_46832_(BlockPos from, BlockPos to) {
        return from.m_123342_() <= to.m_123342_() ? !(to.m_123342_() < minY || from.m_123342_() >= maxY) : false;
    }

    // --- chunks and blocks ---

    /** Every chunk is available; one is made (all air) the first time it is asked for. */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ).m_45588_(), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public boolean m_7232_(int chunkX, int chunkZ) { return true; }

    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /** The chunks made so far. */
    public List<LevelChunk> loadedChunks() { return new ArrayList<>(chunks.values()); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        if (m_151570_(pos)) return null;
        return m_46745_(pos).m_7702_(pos);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos) || m_46659_()) return false;
        LevelChunk chunk = m_46745_(pos);
        BlockState previous = chunk.m_6978_(pos, state, false);
        if (previous == null) return false;
        chunk.setBlockEntity(pos, state.m_155947_() ? new RandomizableContainerBlockEntity(pos, state) : null);
        m_6559_(pos, previous, state);
        return true;
    }


    /**
     * Breaks the block into air. With drop set, the block's drops are added at the block's centre
     * as item entities. Air is not broken.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        boolean changed = m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (changed && drop && !f_46443_) {
            for (net.minecraft.world.item.ItemStack stack : state.m_287290_(null)) dropItem(pos, stack);
        }
        return changed;
    }

    private void dropItem(BlockPos pos, net.minecraft.world.item.ItemStack stack) {
        m_7967_(new net.minecraft.world.entity.item.ItemEntity(this, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stack));
    }

    /** Hook after a block changed; nothing in the stand-in listens. */
    public void m_6559_(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return m_6325_(x >> 4, z >> 4).m_5885_(type, x & 15, z & 15) + 1;
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        Holder<Biome> biome = m_151570_(pos) ? null : m_46745_(pos).biomeAt(pos);
        return biome != null ? biome : defaultBiome;
    }

    /** Sky light is 15 under open sky, otherwise 0; block light is the light the block itself gives. */
    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return m_6042_().f_223549_() && m_45527_(pos) ? 15 : 0;
        return m_8055_(pos).m_60791_();
    }

    /** The brighter of block light and the sky light left after the time of day darkens it. */
    public int m_46803_(BlockPos pos) {
        int sky = m_45517_(LightLayer.SKY, pos) - (m_46462_() ? 11 : 0);
        return Math.max(m_45517_(LightLayer.BLOCK, pos), Math.max(0, sky));
    }

    public boolean m_46855_(AABB box) {
        for (BlockPos pos : blocksIn(box)) {
            if (!m_8055_(pos).m_60819_().m_76178_()) return true;
        }
        return false;
    }

    private static int floor(double v) { return (int) Math.floor(v); }

    private static Iterable<BlockPos> blocksIn(AABB box) {
        return BlockPos.m_121940_(new BlockPos(floor(box.f_82288_), floor(box.f_82289_), floor(box.f_82290_)),
                new BlockPos(floor(box.f_82291_ - 1.0E-7D), floor(box.f_82292_ - 1.0E-7D), floor(box.f_82293_ - 1.0E-7D)));
    }

    // --- collisions ---

    /** Collision boxes (in world coordinates) of the blocks overlapping the box. */
    public List<AABB> blockCollisions(AABB box) {
        List<AABB> out = new ArrayList<>();
        for (BlockPos pos : blocksIn(box)) {
            BlockPos at = pos.m_7949_();
            for (AABB part : m_8055_(at).m_60812_(this, at).m_83299_()) {
                AABB moved = part.m_82338_(at);
                if (moved.m_82381_(box)) out.add(moved);
            }
        }
        return out;
    }

    public Iterable<net.minecraft.world.phys.shapes.VoxelShape> m_186434_(Entity entity, AABB box) {
        List<net.minecraft.world.phys.shapes.VoxelShape> shapes = new ArrayList<>();
        for (AABB part : blockCollisions(box)) shapes.add(new net.minecraft.world.phys.shapes.VoxelShape(List.of(part)));
        return shapes;
    }

    /** No block collides with the box (entities are not obstacles here). */
    public boolean m_45772_(AABB box) { return blockCollisions(box).isEmpty(); }

    public boolean m_45756_(Entity entity, AABB box) { return m_45772_(box); }

    /** No other entity with a solid body (a boat or minecart; mobs and players are not solid) overlaps this entity's box. */
    public boolean m_45786_(Entity entity) {
        AABB box = entity.m_20191_();
        for (Entity other : m_8583_()) {
            boolean solid = other instanceof net.minecraft.world.entity.vehicle.Boat || other instanceof net.minecraft.world.entity.vehicle.AbstractMinecart;
            if (other != entity && solid && !other.m_213877_() && other.m_20191_().m_82381_(box)) return false;
        }
        return true;
    }

    // --- entities ---

    /**
     * Adds the entity unless it is already here or the join event is cancelled; posts
     * EntityJoinLevelEvent on the Forge bus first.
     */
    public boolean m_7967_(Entity entity) {
        synchronized (entities) {
            if (entities.containsKey(entity.m_20148_())) return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
        synchronized (entities) {
            entities.put(entity.m_20148_(), entity);
        }
        entity.onAddedToWorld();
        return true;
    }

    /** Takes the entity out and posts EntityLeaveLevelEvent; false when it was not here. */
    public boolean removeEntity(Entity entity) {
        Entity removed;
        synchronized (entities) {
            removed = entities.remove(entity.m_20148_());
        }
        if (removed == null) return false;
        entity.onRemovedFromWorld();
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        return true;
    }

    /** Takes out every entity that has been marked removed, posting the leave event for each. */
    protected void purgeRemovedEntities() {
        List<Entity> all;
        synchronized (entities) {
            all = new ArrayList<>(entities.values());
        }
        for (Entity entity : all) {
            if (entity.m_213877_()) removeEntity(entity);
        }
    }

    /** A copy of the entities not marked removed, in the order they were added. */
    public List<Entity> m_8583_() {
        List<Entity> out = new ArrayList<>();
        synchronized (entities) {
            for (Entity entity : entities.values()) {
                if (!entity.m_213877_()) out.add(entity);
            }
        }
        return out;
    }

    public Entity m_8791_(UUID uuid) {
        Entity entity;
        synchronized (entities) {
            entity = entities.get(uuid);
        }
        return entity == null || entity.m_213877_() ? null : entity;
    }

    public Entity m_6815_(int id) {
        for (Entity entity : m_8583_()) {
            if (entity.m_19879_() == id) return entity;
        }
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : m_8583_()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) out.add(cast);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = m_6443_(Entity.class, box, filter);
        out.remove(except);
        return out;
    }

    /** Players of the level (not removed), in the order they joined it. */
    public List<? extends net.minecraft.world.entity.player.Player> m_6907_() {
        List<net.minecraft.world.entity.player.Player> players = new ArrayList<>();
        for (Entity entity : m_8583_()) {
            if (entity instanceof net.minecraft.world.entity.player.Player player && !entity.m_213877_()) players.add(player);
        }
        return players;
    }

    /** Nearest player within maxDistance of the entity (any distance when negative), or null. */
    public net.minecraft.world.entity.player.Player m_45930_(Entity entity, double maxDistance) {
        net.minecraft.world.entity.player.Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (net.minecraft.world.entity.player.Player player : m_6907_()) {
            double d = player.m_20275_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            if ((maxDistance < 0.0D || d < maxDistance * maxDistance) && d < bestSq) {
                best = player;
                bestSq = d;
            }
        }
        return best;
    }

    /** Nearest player to the point that the conditions accept for the looking entity, or null. */
    public net.minecraft.world.entity.player.Player m_45949_(net.minecraft.world.entity.ai.targeting.TargetingConditions conditions,
            net.minecraft.world.entity.LivingEntity looker, double x, double y, double z) {
        net.minecraft.world.entity.player.Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (net.minecraft.world.entity.player.Player player : m_6907_()) {
            if (!conditions.test(looker, player)) continue;
            double d = player.m_20275_(x, y, z);
            if (d < bestSq) {
                best = player;
                bestSq = d;
            }
        }
        return best;
    }

    // --- effects that only show on a client: nothing to do here ---

    public void m_5594_(net.minecraft.world.entity.player.Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
                        net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(net.minecraft.world.entity.player.Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
                        net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public void m_46796_(int type, BlockPos pos, int data) {
    }

    public void m_6801_(int breakerId, BlockPos pos, int progress) {
    }

    public void m_7605_(Entity entity, byte event) {
    }

    public void m_7106_(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_6493_(net.minecraft.core.particles.ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_214171_(net.minecraft.world.level.gameevent.GameEvent event, net.minecraft.world.phys.Vec3 pos,
                          net.minecraft.world.level.gameevent.GameEvent.Context context) {
    }

    public void m_220407_(net.minecraft.world.level.gameevent.GameEvent event, BlockPos pos,
                          net.minecraft.world.level.gameevent.GameEvent.Context context) {
    }

    /**
     * An explosion at the point (see Explosion). TNT always breaks blocks; a mob's explosion only
     * while GameRules.f_46132_ allows mobs to change the world.
     */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        boolean breaks = interaction == ExplosionInteraction.TNT || m_46469_().m_46207_(GameRules.f_46132_);
        Explosion explosion = new Explosion(this, source, x, y, z, radius, breaks);
        if (!f_46443_) explosion.explode();
        return explosion;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }

    public enum ExplosionInteraction {
        MOB, TNT
    }
}
