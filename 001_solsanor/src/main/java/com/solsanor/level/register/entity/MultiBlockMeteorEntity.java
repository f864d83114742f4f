/*
 * Simulates a meteor entity that falls, strikes terrain and then rewrites the blocks around the
 * impact over many ticks. On the server, m_8119_ dispatches on the synced stage. FLYING steers the
 * body and tests it for collisions. Impact snaps it to a surface centre and sets CALCULATING.
 * PLACEMENT carves the body and crater in budgeted slices, ORBITING plants cave zombies, and DONE
 * runs an optional gravity pull before the entity is discarded. A per-server MeteorWorkBudget,
 * keyed by the entity UUID, caps scans and writes per slice, and all cursors are saved to NBT so
 * work resumes after a reload.
 */
package com.solsanor.level.register.entity;

import com.solsanor.network.Network;
import com.solsanor.network.packer.s2c.NaturalMeteorImpactPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class MultiBlockMeteorEntity extends Entity {

    // -- Synced Data Accessors --
    private static final EntityDataAccessor<Integer> DATA_STAGE = SynchedEntityData.m_135353_(MultiBlockMeteorEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Kept within 1..MeteorGeometry.MAX_RADIUS by setMeteorRadius. A change to this value or to
     * DATA_SEED drops the cached geometry and impact profile on both sides through m_7350_.
     */
    private static final EntityDataAccessor<Integer> DATA_RADIUS = SynchedEntityData.m_135353_(MultiBlockMeteorEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Seeds every deterministic choice: body shape, crater noise, cave presence, zombie count,
     * spawn offsets and chest loot. Two meteors with equal radius and seed therefore produce the
     * same terrain.
     */
    private static final EntityDataAccessor<Long> DATA_SEED = SynchedEntityData.m_135353_(MultiBlockMeteorEntity.class, EntityDataSerializers.f_244073_);
    /**
     * Pitch and yaw are only written by setMeteorAngles and NBT loading. They are stored so the
     * chosen direction survives a reload.
     */
    private static final EntityDataAccessor<Float> DATA_ROT_PITCH = SynchedEntityData.m_135353_(MultiBlockMeteorEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ROT_YAW = SynchedEntityData.m_135353_(MultiBlockMeteorEntity.class, EntityDataSerializers.f_135029_);
    /**
     * A positive strength enables the pull in the DONE stage. Loading clamps it to 0..0.2, and
     * impact sets it to 0.1.
     */
    private static final EntityDataAccessor<Float> DATA_GRAVITY_STRENGTH = SynchedEntityData.m_135353_(MultiBlockMeteorEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Built lazily by getMeteorGeometry from radius and seed, and reset to null whenever either
     * one changes.
     */
    private MeteorGeometry geometry;

    /**
     * Stored as an ordinal in DATA_STAGE and in NBT, so reordering these constants changes how
     * saved meteors resume.
     */
    public enum MeteorStage {
        FLYING, CALCULATING, PLACEMENT, ORBITING, DONE
    }

    /**
     * When its active() is true, the meteor follows the policy's flight, impact and block-change
     * rules, and the placement and cave stages end at once.
     */
    private final NaturalMeteorPolicy impactPolicy = new NaturalMeteorPolicy();
    private MeteorImpactProfile impactProfile;
    /**
     * Block at the surface where the meteor landed; all placement coordinates are offsets from it.
     * It stays null until impact, and later stages finish as DONE while it is null.
     */
    private net.minecraft.core.BlockPos impactCenter;
    /**
     * 0 writes the meteor body, 1 writes crater, rim and ejecta terrain. Placement runs both
     * passes in that order.
     */
    private int placementPass;
    /**
     * Ring and ringIndex form the placement cursor: ring is the Chebyshev distance from the
     * centre, and ringIndex is the position along that ring's perimeter as decoded by columnAt.
     */
    private int ring;
    private int ringIndex;
    /**
     * Integer.MIN_VALUE marks a column that has not been started. The next visit then computes the
     * column's start and limits before it walks.
     */
    private int columnY = Integer.MIN_VALUE;
    /**
     * Y limits of the current column. Pass 0 and inner pass-1 columns walk down to columnMinY;
     * outer pass-1 columns walk up to columnMaxY.
     */
    private int columnMinY;
    private int columnMaxY;
    /**
     * Surface of the current pass-1 column. terrainState also reads it to place fire and ejecta
     * relative to ground level.
     */
    private int columnSurfaceY;
    /**
     * One shared particle budget per level, so many meteors together stay under the per-tick cap.
     * The weak keys let unloaded levels be collected.
     */
    private static final java.util.Map<Level, TrailBudget> TRAIL_BUDGETS = new java.util.WeakHashMap<>();

    /**
     * Tracks the game time of the last reset and how many trail particles remain for that tick.
     */
    private static final class TrailBudget {
        long tick = Long.MIN_VALUE;
        int remaining;
    }
    /**
     * Counts DONE-stage calls while a gravity field is active; the field ends after 6,000.
     */
    private int gravityFieldTicks;
    /**
     * Consecutive flight calls whose next position was not loaded. It resets to 0 as soon as a
     * loaded step succeeds.
     */
    private int unloadedFlightTicks;
    /**
     * Total falling-block debris launched by this meteor, capped at 60 in placement and clamped to
     * that range on load.
     */
    private int debrisLaunched;
    /**
     * Scans and writes of the latest placement slice. Both are reset at the start of each slice
     * and bound its inner loop at 4096 and 2048.
     */
    private int lastPipelineScans;
    private int lastPipelineWrites;
    // Cave population state (-1 = not yet planned).
    private int caveSpawnTarget = -1;
    /**
     * Zombies actually added so far. Together with caveSpawnTarget it decides when cave population
     * ends.
     */
    private int caveSpawned;
    /**
     * Index of the next deterministic spawn attempt passed to caveSpawnOffset. It only grows, so
     * no attempt is repeated.
     */
    private int caveSpawnCursor;
    /** Upper bound on zombies planned for a meteor cave. */
    public static final int MAX_CAVE_ZOMBIES = 24;
    /**
     * Total spawn probes allowed per meteor, which ends population even if fewer zombies than
     * planned were placed.
     */
    public static final int MAX_CAVE_SPAWN_PROBES = 96;

    /**
     * The synced seed is first registered as 0 by m_8097_. Only the server replaces it with a
     * random long, and the client receives that value through synced data.
     */
    public MultiBlockMeteorEntity(EntityType<? extends Entity> type, Level world) {
        super(type, world);
        if (!world.f_46443_) this.f_19804_.m_135381_(DATA_SEED, this.f_19796_.m_188505_());
    }

    /**
     * Registers the synced defaults: radius 5, seed 0, stage FLYING, pitch -45, yaw 45 and no
     * gravity field.
     */
    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, 5);
        this.f_19804_.m_135372_(DATA_SEED, 0L);
        this.f_19804_.m_135372_(DATA_STAGE, MeteorStage.FLYING.ordinal());
        this.f_19804_.m_135372_(DATA_ROT_PITCH, -45.0F); // Изначальный угол падения
        this.f_19804_.m_135372_(DATA_ROT_YAW, 45.0F);
        this.f_19804_.m_135372_(DATA_GRAVITY_STRENGTH, 0.0F);
    }

    public int getMeteorRadius() { return this.f_19804_.m_135370_(DATA_RADIUS); }
    public long getMeteorSeed() { return this.f_19804_.m_135370_(DATA_SEED); }
    /**
     * Out-of-range input is clamped rather than rejected: a radius of 0 becomes 1, and any value
     * above MeteorGeometry.MAX_RADIUS becomes that maximum.
     */
    public void setMeteorRadius(int radius) {
        this.f_19804_.m_135381_(DATA_RADIUS, Mth.m_14045_(radius, 1, MeteorGeometry.MAX_RADIUS));
        // Drop the cached geometry and impact profile derived from the old radius.
        this.geometry = null;
        this.impactProfile = null;
        this.m_6210_();
    }
    /**
     * The cache lets tick code call this many times per slice without rebuilding the shape. It is
     * valid only until the radius or seed changes.
     */
    public MeteorGeometry getMeteorGeometry() {
        if (this.geometry == null) this.geometry = new MeteorGeometry(getMeteorRadius(), getMeteorSeed());
        return this.geometry;
    }
    /** Render offset of the body; zero while flying. */
    public net.minecraft.world.phys.Vec3 getMeteorRenderOffset() {
        // bodyOffsetY comes from the impact profile and shifts the rendered body vertically once
        // it has landed.
        return getMeteorStage() == MeteorStage.FLYING ? net.minecraft.world.phys.Vec3.f_82478_ : new net.minecraft.world.phys.Vec3(0.0, bodyOffsetY(), 0.0);
    }
    public double getCalculatedMassFactor() { return getMeteorGeometry().massFactor(); }
    /**
     * The stored ordinal is clamped into the enum's range, so a corrupt or out-of-range value
     * reads as FLYING or DONE instead of throwing.
     */
    public MeteorStage getMeteorStage() { return MeteorStage.values()[Mth.m_14045_(this.f_19804_.m_135370_(DATA_STAGE), 0, MeteorStage.values().length - 1)]; }
    private void setMeteorStage(MeteorStage stage) { this.f_19804_.m_135381_(DATA_STAGE, stage.ordinal()); }

    // Read-only introspection of the last placement slice.
    public int getLastPipelineScans() { return lastPipelineScans; }
    public int getLastPipelineWrites() { return lastPipelineWrites; }

    public NaturalMeteorPolicy getImpactPolicy() { return impactPolicy; }

    /**
     * With the natural policy active, a position counts as loaded only when its chunk, found by
     * shifting block X and Z right by 4, is returned by the chunk source lookup. Otherwise the
     * level's own position check decides.
     */
    private boolean loaded(ServerLevel world, BlockPos pos) {
        return impactPolicy.active() ? world.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null : world.m_46805_(pos);
    }

    /**
     * Clamping pitch to -89.9..-1 keeps the vertical component negative, so the meteor always
     * descends. Non-finite pitch, yaw or speed fall back to -45, 45 and 1.25. Speed is clamped to
     * 0.05..8 and then scaled by the flight profile's launch multiplier.
     */
    public void setMeteorAngles(float pitch, float yaw, double baseSpeed) {
        pitch = Float.isFinite(pitch) ? Mth.m_14036_(pitch, -89.9F, -1.0F) : -45.0F;
        yaw = Float.isFinite(yaw) ? yaw : 45.0F;
        this.f_19804_.m_135381_(DATA_ROT_PITCH, pitch);
        this.f_19804_.m_135381_(DATA_ROT_YAW, yaw);
        double raw = Double.isFinite(baseSpeed) ? baseSpeed : 1.25;
        raw = Mth.m_14008_(raw, 0.05, 8.0)
            * new MeteorFlightProfile(getMeteorRadius(), getCalculatedMassFactor()).launchMultiplier();
        // Degrees become radians, and the yaw sign is flipped before the vector is built. With
        // pitch -45, yaw 45 and a scaled speed of 1, the motion is about (-0.5, -0.707, 0.5).
        float pR = pitch * (float) (Math.PI / 180D);
        float yR = -yaw * (float) (Math.PI / 180D);
        this.m_20334_(Mth.m_14089_(pR) * Mth.m_14031_(yR) * raw, Mth.m_14031_(pR) * raw, Mth.m_14089_(pR) * Mth.m_14089_(yR) * raw);
    }

    /**
     * The hit box is a fixed 2×2 whatever the radius; collisions with terrain are detected by
     * sampling the body instead.
     */
    @Override public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20398_(2.0F, 2.0F); }
    protected boolean m_20073_() { return false; }
    // Only pickable while flying.
    @Override public boolean m_6087_() { return this.getMeteorStage() == MeteorStage.FLYING; }
    @Override public boolean m_6094_() { return false; }

    /**
     * Runs on both sides whenever synced data changes, so client caches follow radius and seed
     * updates as well.
     */
    @Override public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_RADIUS.equals(key) || DATA_SEED.equals(key)) {
            this.geometry = null;
            this.impactProfile = null;
            if (DATA_RADIUS.equals(key)) this.m_6210_();
        }
        // The client shows the shockwave once it observes the stage change to CALCULATING, which
        // the server sets at impact.
        if (DATA_STAGE.equals(key) && this.m_9236_().f_46443_ && getMeteorStage() == MeteorStage.CALCULATING) {
            this.spawnImpactShockwaveParticles();
        }
    }

    /**
     * The client only spawns trail particles; all simulation below runs on the server.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            if (getMeteorStage() == MeteorStage.FLYING) this.spawnFlyingParticles();
            return;
        }

        // When the policy stops the meteor, its budget entry is removed so it no longer holds a
        // share of the shared work.
        if (!impactPolicy.tick(this)) {
            if (this.m_9236_() instanceof ServerLevel world) MeteorWorkBudget.forServer(world.m_7654_()).remove(this.m_20148_());
            return;
        }

        switch (this.getMeteorStage()) {
            case FLYING -> this.handleFlightPhysics();
            // CALCULATING lasts a single call: natural impacts are already finished, and others go
            // on to placement.
            case CALCULATING -> this.setMeteorStage(impactPolicy.active() ? MeteorStage.DONE : MeteorStage.PLACEMENT);
            case PLACEMENT -> this.processPlacementPipeline();
            case ORBITING -> this.processCavePopulation();
            case DONE -> {
                // The field is applied on every fifth call for up to 6,000 calls. Without a
                // positive strength, the meteor is discarded at once.
                if (this.f_19804_.m_135370_(DATA_GRAVITY_STRENGTH) > 0.0F && gravityFieldTicks++ < 6_000) {
                    if (gravityFieldTicks % 5 == 0) applyGravityField();
                } else this.m_146870_();
            }
        }
    }

    /**
     * Advances the motion, stops when the next step is unloaded, scans the body's underside for
     * ground, and then moves. Impact is detected before the move, so the body never enters the
     * terrain it hits.
     */
    private void handleFlightPhysics() {
        if (!(this.m_9236_() instanceof ServerLevel world)) return;
        Vec3 m = m_20184_();
        // A near-zero motion, below 0.001 squared, is replaced by the default launch so the meteor
        // cannot hang in the air.
        if (m.m_82556_() < 1.0E-3) {
            setMeteorAngles(-45.0F, 45.0F, 1.25);
            m = m_20184_();
        }
        Vec3 previous = m;
        m = impactPolicy.active()
            ? impactPolicy.advanceFlight(m)
            : new MeteorFlightProfile(getMeteorRadius(), getCalculatedMassFactor()).advance(m);
        Vec3 next = this.m_20182_().m_82549_(m);
        // The next position's Y is clamped into the build range, so only X and Z decide whether
        // the step is loaded.
        if (!loaded(world, BlockPos.m_274561_(next.f_82479_, Mth.m_14008_(next.f_82480_, world.m_141937_(), world.m_151558_() - 1), next.f_82481_))) {
            // The unadvanced motion is restored, so the same step is retried next time. After more
            // than 200 consecutive unloaded calls the meteor is discarded.
            this.m_20256_(previous);
            MeteorWorkBudget.forServer(world.m_7654_()).remove(this.m_20148_());
            if (++unloadedFlightTicks > 200) this.m_146870_();
            return;
        }
        unloadedFlightTicks = 0;
        this.m_20256_(m);
        // Scorching the ground ahead is done only for non-natural meteors.
        if (!impactPolicy.active()) this.executePreImpactHeat();
        MeteorGeometry shape = this.getMeteorGeometry();

        // Samples a 5×5 grid across the footprint at -2/3, -1/3, 0, 1/3 and 2/3 of each extent.
        // For extentX 9 the X offsets are -6, -3, 0, 3, 6. Each sample starts at the body's lower
        // surface for that cell.
        for (int ix = -2; ix <= 2; ix++) for (int iz = -2; iz <= 2; iz++) {
            int dx = (ix * shape.extentX()) / 3;
            int dz = (iz * shape.extentZ()) / 3;
            int half = shape.heightAt(dx, dz);
            if (half < 0) continue; // Cell outside the body's footprint.
            Vec3 from = this.m_20182_().m_82520_(dx, -half, dz);
            Vec3 to = from.m_82549_(m);
            BlockPos sample = BlockPos.m_274446_(to);
            // A sample falling below the world's minimum Y triggers impact at once, even if its
            // chunk is unloaded.
            if (sample.m_123342_() < world.m_141937_()) { // Do not suppress an immediate void impact.
                initiateImpactSequence();
                return;
            }
            // Samples outside the level's bounds or in unloaded chunks are ignored instead of
            // stopping the scan.
            if (!world.m_46739_(sample) || !loaded(world, sample) || !loaded(world, BlockPos.m_274446_(from))) {
                continue;
            }
            BlockHitResult hit = world.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // Contact is either a block hit by the ray or a non-empty collision shape at the
            // sample end. The hit position is preferred as the contact point.
            if (hit.m_6662_() == HitResult.Type.BLOCK
                    || !world.m_8055_(sample).m_60812_(world, sample).m_83281_()) {
                initiateImpactSequence(hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : sample);
                return;
            }
        }

        // No sample touched ground, so the whole body moves by the full motion.
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);

        // A meteor that fell more than its radius below the world's bottom is discarded.
        if (this.m_20186_() < world.m_141937_() - getMeteorRadius()) {
            this.m_146870_();
        }
    }

    private void initiateImpactSequence() { initiateImpactSequence(null); }
    /**
     * The FLYING check makes a second call within the same flight a no-op. If the centre column is
     * unloaded the meteor stays in flight and retries on a later call.
     */
    private void initiateImpactSequence(BlockPos contact) {
        if (!(this.m_9236_() instanceof ServerLevel world) || this.getMeteorStage() != MeteorStage.FLYING) return;
        int y = Mth.m_14045_(this.m_20183_().m_123342_(), world.m_141937_(), world.m_151558_() - 1);
        BlockPos sample = new BlockPos(this.m_20183_().m_123341_(), y, this.m_20183_().m_123343_());
        if (!loaded(world, sample)) return;
        // Natural impacts with a known contact use its Y. Otherwise the top motion-blocking,
        // non-leaf block is used: the heightmap value minus 1.
        int surface = impactPolicy.active() && contact != null
            ? contact.m_123342_()
            : world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample.m_123341_(), sample.m_123343_()) - 1;
        this.impactCenter = new BlockPos(sample.m_123341_(), Mth.m_14045_(surface, world.m_141937_(), world.m_151558_() - 1), sample.m_123343_());
        this.m_6034_(this.impactCenter.m_123341_() + 0.5, this.impactCenter.m_123342_() + 0.5, this.impactCenter.m_123343_() + 0.5);
        this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        this.setMeteorStage(MeteorStage.CALCULATING);
        world.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0, 0, 0, 0);
        // The impact visual is sent only to players within 512 blocks, compared as squared
        // distances.
        NaturalMeteorImpactPacket visual = new NaturalMeteorImpactPacket(Vec3.m_82539_(impactCenter.m_7494_()), getMeteorRadius());
        for (net.minecraft.server.level.ServerPlayer viewer : world.m_6907_()) if (viewer.m_20182_().m_82557_(this.m_20182_()) < 512.0 * 512.0) Network.sendToPlayer(viewer, visual);
        // Resets the placement cursor so pass 0 starts at the centre column.
        this.ringIndex = 0;
        this.ring = 0;
        this.placementPass = 0;
        this.columnY = Integer.MIN_VALUE;
        world.m_5594_(null, impactCenter, SoundEvents.f_11913_, SoundSource.BLOCKS, 8.0F, 0.5F);
        executeImpactDamage(world);
        // Non-natural meteors above radius 12 get a gravity field with a 40% chance.
        if (!impactPolicy.active() && getMeteorRadius() > 12 && this.f_19796_.m_188501_() < 0.4F) {
            this.f_19804_.m_135381_(DATA_GRAVITY_STRENGTH, 0.1F);
        }
    }

    /** Maps a ring and an index along its square perimeter to a column offset. */
    public static net.minecraft.core.BlockPos columnAt(int ring, int index) {
        // Ring r holds 8r columns, walked as four sides of 2r each. For ring 1, indices 0 to 7
        // give (-1,-1), (0,-1), (1,-1), (1,0), (1,1), (0,1), (-1,1) and (-1,0).
        if (ring == 0) return net.minecraft.core.BlockPos.f_121853_;
        int side = ring * 2;
        if (index < side) return new net.minecraft.core.BlockPos(-ring + index, 0, -ring);
        if (index < side * 2) return new net.minecraft.core.BlockPos(ring, 0, -ring + index - side);
        if (index < side * 3) return new net.minecraft.core.BlockPos(ring - (index - side * 2), 0, ring);
        return new net.minecraft.core.BlockPos(-ring, 0, ring - (index - side * 3));
    }

    /**
     * Moves to the next perimeter cell and rolls over to the next ring after 8·ring cells, or
     * after the single centre cell of ring 0. The next column starts unstarted.
     */
    private void advanceColumn() {
        this.columnY = Integer.MIN_VALUE;
        if (++ringIndex >= (ring == 0 ? 1 : ring * 8)) {
            ring++;
            ringIndex = 0;
        }
    }

    // Derived from the synced radius and seed; cached until either changes.
    public MeteorImpactProfile getImpactProfile() {
        // Cached like the geometry and cleared together with it, so both always match the current
        // radius and seed.
        if (impactProfile == null) impactProfile = new MeteorImpactProfile(getMeteorRadius(), getMeteorSeed());
        return impactProfile;
    }

    private int effectRadius() {
        return getImpactProfile().effectRadius();
    }

    /**
     * Pass 0 only needs rings out to the body's larger horizontal extent. Pass 1 goes out to the
     * full effect radius.
     */
    private int activePassRadius() {
        return placementPass == 0
            ? Math.max(getMeteorGeometry().extentX(), getMeteorGeometry().extentZ())
            : effectRadius();
    }

    private int bodyOffsetY() { return getImpactProfile().bodyOffsetY(); }
    /**
     * The foundation keeps the crater floor at least 6 blocks above the world's minimum Y. With
     * minimum Y -64 and a centre at Y -50, the floor cannot go below relative -8. A high centre
     * leaves the profile's floor unchanged.
     */
    private double craterFloor(int x, int z) {
        double foundation = impactCenter == null ? Double.NEGATIVE_INFINITY : Math.min(0, m_9236_().m_141937_() + 6 - impactCenter.m_123342_());
        return Math.max(getImpactProfile().craterFloor(x, z), foundation);
    }

    /**
     * Performs one budgeted slice of block rewriting per call. The cursor fields carry progress
     * between calls and across saves, so a slice can stop at any column or Y and resume there.
     */
    private void processPlacementPipeline() {
        if (!(this.m_9236_() instanceof ServerLevel world) || this.impactCenter == null) {
            this.setMeteorStage(MeteorStage.DONE);
            return;
        }
        if (impactPolicy.active()) {
            this.setMeteorStage(MeteorStage.DONE);
            return;
        }
        // The per-slice counters restart on every call, including calls where the budget then
        // refuses a slice.
        lastPipelineWrites = 0;
        lastPipelineScans = 0;
        MeteorWorkBudget budget = MeteorWorkBudget.forServer(world.m_7654_());
        // If the shared budget grants no slice this call, nothing is done and the meteor stays in
        // PLACEMENT.
        if (!budget.beginSlice(this.m_20148_())) return;

        // Block changes go through the chunk batch, which the try-with-resources closes when the
        // slice ends.
        try (MeteorChunkBatch batch = new MeteorChunkBatch(world)) {
            while (true) {
                // The inner loop handles one Y position of one column per iteration. It stops at
                // the end of the pass or at 4096 scans or 2048 writes.
                while (ring <= activePassRadius()
                        && lastPipelineScans < 4096
                        && lastPipelineWrites < 2048) {
                    // Running out of shared scan budget ends the slice mid-column; columnY is
                    // kept, so the walk resumes at the same block.
                    if (!budget.scan()) return;
                    lastPipelineScans++;
                    net.minecraft.core.BlockPos local = columnAt(ring, ringIndex);
                    int x = local.m_123341_();
                    int z = local.m_123343_();
                    // Columns on the square ring but outside the effect circle are skipped.
                    // Without this, the corners of the square would be rewritten too.
                    if (x * x + z * z > effectRadius() * effectRadius()) {
                        advanceColumn();
                        continue;
                    }
                    net.minecraft.core.BlockPos column = impactCenter.m_7918_(x, 0, z);
                    // Unloaded columns and columns outside the world border are skipped for good;
                    // the pass never comes back to them.
                    if (!loaded(world, column) || !world.m_6857_().m_61937_(column)) {
                        advanceColumn();
                        continue;
                    }

                    int half = getMeteorGeometry().heightAt(x, z);
                    boolean outer = placementPass == 1
                        && (double) x * x + (double) z * z > getImpactProfile().lipRadius() * getImpactProfile().lipRadius();
                    // Start limits are set when a column is first visited, or again after a reload
                    // cleared columnY.
                    if (columnY == Integer.MIN_VALUE) {
                        if (placementPass == 0) {
                            // Pass 0 starts from the highest body band cell at or below the build
                            // limit.
                            columnY = nextSurfaceY(x, z, world.m_151558_() - 1);
                            columnMinY = world.m_141937_();
                        } else {
                            columnSurfaceY = world.m_6924_(
                                Heightmap.Types.WORLD_SURFACE, column.m_123341_(), column.m_123343_()) - 1;
                            // Columns beyond the lip are walked upward. They go from the ejecta
                            // depth plus 2 below the surface up to one block above it, which
                            // leaves room for the fire placed at ground+1.
                            if (outer) {
                                columnMinY = Math.max(world.m_141937_(),
                                    columnSurfaceY - getImpactProfile().ejectaDepth(x, z) - 2);
                                columnMaxY = Math.min(world.m_151558_() - 1, columnSurfaceY + 1);
                                columnY = columnMinY;
                            } else {
                                // Inner columns start at the higher of the surface and either the
                                // body top or the rim height. They run down to 4 below the crater
                                // floor, or lower if the body reaches deeper.
                                int top = half >= 0
                                    ? impactCenter.m_123342_() + bodyOffsetY() + half
                                    : impactCenter.m_123342_() + getImpactProfile().rimHeight(x, z);
                                columnY = Math.min(world.m_151558_() - 1, Math.max(columnSurfaceY, top));
                                int bottom = (int) Math.floor(craterFloor(x, z)) - 4;
                                if (half >= 0) bottom = Math.min(bottom, bodyOffsetY() - half);
                                columnMinY = Math.max(world.m_141937_(), impactCenter.m_123342_() + bottom);
                            }
                        }
                    }
                    // The column is finished once the walk passes its limit. In pass 0,
                    // nextSurfaceY returns a Y below the world when no band cell remains.
                    if (outer ? columnY > columnMaxY : columnY < columnMinY) {
                        advanceColumn();
                        continue;
                    }

                    net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(
                        column.m_123341_(), columnY, column.m_123343_());
                    BlockState old = world.m_8055_(pos);
                    // terrainState gets the Y relative to the impact centre and returns null to
                    // leave the block as it is.
                    BlockState desired = terrainState(x, columnY - impactCenter.m_123342_(), z, old);
                    // A write needs a state different from the current one, the old block passing
                    // both state checks, and the policy's permission.
                    if (desired != null && desired != old
                            && old.m_60800_(world, pos) >= 0 && !old.m_155947_()
                            && impactPolicy.mayChangeBlock(world, pos, old)) {
                        // Running out of write budget ends the slice before the block is written,
                        // so it is retried on the next slice.
                        if (!budget.write()) return;
                        // Fire is only placed where it can survive.
                        boolean unsupportedFire = desired.m_60713_(Blocks.f_50083_) && !desired.m_60710_(world, pos);
                        // Only writes the batch accepts count toward lastPipelineWrites.
                        if (!unsupportedFire && batch.setBlock(pos, desired)) {
                            lastPipelineWrites++;
                            // A newly placed chest gets the bastion treasure loot table, seeded
                            // with the meteor seed, so its contents are reproducible.
                            if (desired.m_60713_(Blocks.f_50087_)
                                    && world.m_7702_(pos) instanceof net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity chest) {
                                chest.m_59626_(new net.minecraft.resources.ResourceLocation("minecraft", "chests/bastion_treasure"), this.getMeteorSeed());
                            }
                            // Occasionally launch the removed block outward as falling debris.
                            if (desired.m_60795_() && debrisLaunched < 60 && lastPipelineWrites < 3
                                    && old.m_60804_(world, pos)
                                    && impactPolicy.canLaunchDebris(world)
                                    && (MeteorGeometry.mix(
                                        pos.m_121878_() ^ this.getMeteorSeed()) & 31L) == 0L) {
                                // The policy may decline to spawn debris, which is why a null
                                // result is allowed. Debris only comes from the first two accepted
                                // writes of a slice, with a seed-and-position hash chance of 1 in
                                // 32.
                                net.minecraft.world.entity.item.FallingBlockEntity debris =
                                    impactPolicy.spawnDebris(world, pos, old);
                                if (debris != null) {
                                    // Debris flies horizontally away from the impact centre at 0.8
                                    // times the unit direction, with a fixed upward speed of 0.6.
                                    net.minecraft.world.phys.Vec3 away = net.minecraft.world.phys.Vec3.m_82512_(pos)
                                        .m_82546_(net.minecraft.world.phys.Vec3.m_82512_(impactCenter))
                                        .m_82541_();
                                    debris.m_20334_(away.f_82479_ * 0.8, 0.6, away.f_82481_ * 0.8);
                                    debris.f_31943_ = false;
                                    debrisLaunched++;
                                }
                            }
                        }
                    }
                    // Pass 0 jumps to the next band cell below. Pass 1 steps one block up for
                    // outer columns and one block down for inner ones.
                    columnY = placementPass == 0
                        ? nextSurfaceY(x, z, columnY - 1)
                        : outer ? columnY + 1 : columnY - 1;
                }
                // Reaching this line with rings left means a slice limit was hit; the pass
                // continues on the next call.
                if (ring <= activePassRadius()) return;
                // Pass 0 is complete, so the cursor is reset and pass 1 starts on the next slice.
                if (placementPass == 0) {
                    placementPass = 1;
                    ringIndex = 0;
                    ring = 0;
                    columnY = Integer.MIN_VALUE;
                    return;
                }
                // Both passes are complete, so the meteor releases its budget entry and moves on
                // to cave population.
                budget.remove(this.m_20148_());
                this.setMeteorStage(MeteorStage.ORBITING);
                return;
            }
        } finally {
            budget.finishSlice();
        }
    }

    /**
     * Returns the next Y at or below the given Y that lies in the body's outer band, as an
     * absolute Y. The interior between the bands is never visited. Example: with bodyOffsetY 2,
     * height 5 and bandMin 3, the bands are relative 5..7 and -3..-1. From relative 10 this gives
     * 7, from 4 it gives -1, and from -4 it gives a Y below the world.
     */
    private int nextSurfaceY(int x, int z, int below) {
        int relative = below - impactCenter.m_123342_();
        int next = Integer.MIN_VALUE;
        // Only the outer band of the body, above and below its centre, is walked.
        int height = getMeteorGeometry().heightAt(x, z);
        if (height >= 0) {
            int bandMin = getMeteorGeometry().surfaceBandMin(x, z);
            next = Math.max(next, intervalBelow(relative, bodyOffsetY() + bandMin, bodyOffsetY() + height));
            next = Math.max(next, intervalBelow(relative, bodyOffsetY() - height, bodyOffsetY() - bandMin));
        }
        // When nothing remains in this column, the result is deliberately below the world.
        return next == Integer.MIN_VALUE ? m_9236_().m_141937_() - 1 : next + impactCenter.m_123342_();
    }
    /**
     * Returns the highest value at or below the given bound inside min..max, or Integer.MIN_VALUE
     * when the bound lies under the interval.
     */
    private static int intervalBelow(int below, int min, int max) {
        return below < min ? Integer.MIN_VALUE : Math.min(below, max);
    }

    /**
     * Picks the block for a position relative to the impact centre: body blocks first, then
     * crater, lip and ejecta bands by horizontal distance. Returning null means no change.
     */
    private BlockState terrainState(int x, int y, int z, BlockState old) {
        MeteorGeometry shape = getMeteorGeometry();
        // Body coordinates are measured from the body's centre, which sits bodyOffsetY above the
        // impact centre.
        int localY = y - bodyOffsetY();
        if (shape.contains(x, localY, z)) {
            // Hollow cave with a loot chest inside large meteors that are not natural impacts.
            if (!impactPolicy.active() && hasCave(getMeteorRadius(), getMeteorSeed())) {
                // The cave is an ellipsoid placed off-centre inside the body. For radius 20 it is
                // centred at (4, -5, -2) with horizontal radius 5.2 and half-height 3.6. The chest
                // then sits at local Y ceil(-8.6) = -8.
                int caveX = getMeteorRadius() / 5, caveZ = -getMeteorRadius() / 8, caveY = -getMeteorRadius() / 4;
                double caveR = getMeteorRadius() * 0.26, caveH = getMeteorRadius() * 0.18;
                double horizontal = (double) (x - caveX) * (x - caveX) + (double) (z - caveZ) * (z - caveZ);
                double caveDistance = horizontal / (caveR * caveR)
                    + (double) (localY - caveY) * (localY - caveY) / (caveH * caveH);
                if (caveDistance <= 1.0) {
                    // One chest sits on the cave's floor directly below its centre; the rest of
                    // the ellipsoid becomes empty blocks.
                    return x == caveX && z == caveZ && localY == (int) Math.ceil(caveY - caveH)
                        ? Blocks.f_50087_.m_49966_() : Blocks.f_50016_.m_49966_();
                }
                // A thin shell just outside the cave gets a different block on about one position
                // in 16, chosen by hashing the position with the seed.
                if (caveDistance < 1.15 && (MeteorGeometry.mix(
                    net.minecraft.core.BlockPos.m_121882_(x, y, z) ^ this.getMeteorSeed()) & 15L) == 0L) {
                    return Blocks.f_49998_.m_49966_();
                }
            }
            // Every other body cell takes the geometry's own material.
            return shape.stateAt(x, localY, z);
        }

        MeteorImpactProfile profile = getImpactProfile();
        // Horizontal distance picks the zone: up to craterRadius, then up to lipRadius, then up to
        // effectRadius. Anything farther is left alone.
        double distance = Math.sqrt((double) x * x + (double) z * z);
        double floor = craterFloor(x, z);
        // Per-position noise derived from the seed. Its low bits make the 1-in-4, 1-in-8 and
        // 1-in-16 choices below repeatable.
        long noise = MeteorGeometry.mix(
            this.getMeteorSeed() ^ net.minecraft.core.BlockPos.m_121882_(x, y, z));

        if (distance <= profile.craterRadius()) {
            // Melt pools fill the crater floor and the block above it, but only 2 or more blocks
            // below the impact centre.
            if (profile.isMeltPool(x, z) && y >= Math.floor(floor)
                    && y <= Math.floor(floor) + 1 && y <= -2) {
                return Blocks.f_49991_.m_49966_();
            }
            // Above the floor the crater is emptied. Blocks that are already air return null, so
            // they cost no write.
            if (y > floor) return old.m_60795_() ? null : Blocks.f_50016_.m_49966_();
            if (y >= floor - 4 && !old.m_60795_()) {
                // Cracks follow a five-armed angular pattern, slightly warped by X and Z. Only
                // non-air blocks from the floor down to 2 below it become crack material.
                boolean crack = Math.abs(Math.sin(Math.atan2(z, x) * 5 + Math.sin(x * 0.12) * Math.cos(z * 0.12))) < 0.18;
                if (crack && y >= floor - 2) {
                    return (noise & 3L) == 0L ? Blocks.f_49991_.m_49966_() : Blocks.f_50450_.m_49966_();
                }
                // Solid blocks in that tag keep a different replacement. Other blocks within 4
                // below the floor are mixed, one in four of the first kind.
                if (old.m_204336_(net.minecraft.tags.BlockTags.f_13029_)) return Blocks.f_50058_.m_49966_();
                return (noise & 3L) == 0L ? Blocks.f_50080_.m_49966_() : Blocks.f_50730_.m_49966_();
            }
        } else if (distance <= profile.lipRadius()) {
            int rim = profile.rimHeight(x, z);
            if (y >= -2 && y <= rim) {
                return (noise & 3L) == 0L
                    ? Blocks.f_50450_.m_49966_()
                    : y > 0 && (noise & 7L) == 1L ? Blocks.f_49994_.m_49966_() : Blocks.f_50730_.m_49966_();
            }
        } else if (distance <= profile.effectRadius()) {
            // Ground level is taken from the current column's surface, so this branch depends on
            // the pass-1 column state set by processPlacementPipeline.
            int groundY = columnSurfaceY - impactCenter.m_123342_();
            int depth = profile.ejectaDepth(x, z);
            // Scatter fire on about one surface column in eight.
            if (y == groundY + 1 && old.m_60795_()
                    && (noise & 7L) == 0L) {
                return Blocks.f_50083_.m_49966_();
            }
            // Only existing blocks within the ejecta depth below the ground are altered; air in
            // this band stays air.
            if (!old.m_60795_() && y <= groundY && y >= groundY - depth) {
                BlockState scorched = profile.scorchedState(old, x, y, z);
                // Closer to the impact, the ejecta layer is partly hollowed out or burned.
                if (distance <= this.getMeteorRadius() * 4.8 && y > groundY - depth) {
                    if ((noise & 15L) < 8L) return Blocks.f_50016_.m_49966_();
                    return (noise & 3L) == 0L ? Blocks.f_50450_.m_49966_() : Blocks.f_50546_.m_49966_();
                }
                if (scorched != null) return scorched;
                if (y == groundY && (noise & 7L) == 0L) return Blocks.f_50450_.m_49966_();
            }
        }
        // Beyond the effect radius, and for positions no rule matched, the block is left as it is.
        return null;
    }

    /**
     * Only meteors larger than radius 12 can have a cave, and then only for about 45 of every 100
     * seed hashes.
     */
    private static boolean hasCave(int radius, long seed) {
        return radius > 12 && Math.floorMod(MeteorGeometry.mix(seed ^ 0x374A73F19L), 100) < 45;
    }
    /**
     * A cave gets zombies for about a third of seeds, when the hash mod 3 is 1. The count is then
     * 1 to MAX_CAVE_ZOMBIES; otherwise it is 0.
     */
    public static int plannedCaveZombies(int radius, long seed) {
        return hasCave(radius, seed)
            && Math.floorMod(MeteorGeometry.mix(seed + 21L), 3) == 1
            ? 1 + Math.floorMod(MeteorGeometry.mix(seed + 22L), MAX_CAVE_ZOMBIES)
            : 0;
    }
    /**
     * Returns a repeatable spawn offset from the impact centre for a given attempt number, so the
     * same meteor always probes the same positions.
     */
    public static net.minecraft.core.BlockPos caveSpawnOffset(int radius, long seed, int attempt) {
        long value = MeteorGeometry.mix(seed + attempt * 0x9E3779B97F4A7C15L);
        // The top 53 bits of the hash are scaled by 2^-53 to give a uniform value in [0,1), which
        // is turned into an angle.
        double angle = (value >>> 11) * 0x1.0p-53 * Math.PI * 2.0;
        // The square root of a uniform value spreads points evenly over a disc. That disc spans
        // 72% of the cave's horizontal radius, so probes stay clear of its curved walls.
        double distance = Math.sqrt((MeteorGeometry.mix(value) >>> 11)
            * 0x1.0p-53) * radius * 0.26 * 0.72;
        int dx = (int) Math.round(Math.cos(angle) * distance);
        int dz = (int) Math.round(Math.sin(angle) * distance);
        double caveR = radius * 0.26, caveH = radius * 0.18;
        double horizontal = (double) dx * dx + (double) dz * dz;
        // Finds the cave floor under the chosen point from the ellipsoid equation. At the centre
        // of a radius-20 cave this is ceil(-5 - 3.6) = -8.
        int floor = (int) Math.ceil(-radius / 4 - caveH * Math.sqrt(
            Math.max(0.0, 1.0 - horizontal / (caveR * caveR))));
        // The vertical offset adds a fixed term of (int)(radius × 1.04) below the centre. For
        // radius 20 and a central point the result is (4, -28, -2).
        return new net.minecraft.core.BlockPos(radius / 5 + dx,
            -(int) (radius * 1.6 * 0.65) + floor, -radius / 8 + dz);
    }
    /**
     * Cave mobs need mob spawning enabled and any difficulty other than peaceful.
     */
    public static boolean caveSpawningAllowed(net.minecraft.world.Difficulty difficulty, boolean mobSpawning) {
        return mobSpawning && difficulty != net.minecraft.world.Difficulty.PEACEFUL;
    }

    /**
     * Releases the budget entry before DONE, so the finished meteor no longer takes part in
     * slicing.
     */
    private void finishCavePopulation(MeteorWorkBudget budget) {
        budget.remove(this.m_20148_());
        this.setMeteorStage(MeteorStage.DONE);
    }

    /**
     * Each call tries a few deterministic probes and adds at most one zombie. It finishes when the
     * planned count is reached, probes run out, spawning is not allowed, or the meteor is natural.
     */
    private void processCavePopulation() {
        if (!(this.m_9236_() instanceof ServerLevel world) || this.impactCenter == null) {
            this.setMeteorStage(MeteorStage.DONE);
            return;
        }
        MeteorWorkBudget budget = MeteorWorkBudget.forServer(world.m_7654_());
        if (impactPolicy.active()) {
            finishCavePopulation(budget);
            return;
        }
        // The target is planned once. The -1 sentinel and the saved value keep it stable across
        // calls and reloads.
        if (caveSpawnTarget < 0) caveSpawnTarget = plannedCaveZombies(this.getMeteorRadius(), this.getMeteorSeed());
        // A target of 0 ends population immediately, as does a world where cave spawning is not
        // allowed.
        if (!caveSpawningAllowed(world.m_46791_(), world.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46134_))
                || caveSpawned >= caveSpawnTarget
                || caveSpawnCursor >= MAX_CAVE_SPAWN_PROBES) {
            finishCavePopulation(budget);
            return;
        }
        // Without a slice this call, population waits for a later call.
        if (!budget.beginSlice(this.m_20148_())) return;
        try {
            // Up to four probes per slice, each also paid for with a shared budget scan. The
            // cursor advances even for rejected probes.
            for (int probes = 0; probes < 4
                    && caveSpawnCursor < MAX_CAVE_SPAWN_PROBES && budget.scan(); probes++) {
                net.minecraft.core.BlockPos feet = impactCenter.m_121955_(caveSpawnOffset(
                    this.getMeteorRadius(), this.getMeteorSeed(), caveSpawnCursor++));
                // A probe needs room for a two-block mob inside the build range and border, with
                // both blocks loaded, empty and free of fluid, and a floor whose top face is
                // sturdy.
                if (feet.m_123342_() <= world.m_141937_()
                        || feet.m_123342_() + 2 >= world.m_151558_()
                        || !world.m_6857_().m_61937_(feet) || !world.m_46805_(feet)
                        || !world.m_8055_(feet).m_60795_() || !world.m_8055_(feet.m_7494_()).m_60795_()
                        || !world.m_6425_(feet).m_76178_() || !world.m_6425_(feet.m_7494_()).m_76178_()
                        || !world.m_8055_(feet.m_7495_()).m_60783_(world, feet.m_7495_(), net.minecraft.core.Direction.UP)) continue;
                // Creation can fail and return null, in which case the probe is simply skipped.
                net.minecraft.world.entity.monster.Zombie zombie =
                    net.minecraft.world.entity.EntityType.f_20501_.m_20615_(world);
                if (zombie == null) continue;
                try {
                    zombie.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5,
                        f_19796_.m_188501_() * 360.0F, 0.0F);
                    // A candidate failing collision, spawn-rule or Forge position checks is
                    // dropped, and the next probe is tried.
                    if (!world.m_45786_(zombie) || !zombie.m_6914_(world)
                            || !net.minecraftforge.event.ForgeEventFactory.checkSpawnPosition(
                                zombie, world, net.minecraft.world.entity.MobSpawnType.EVENT)) continue;
                    net.minecraftforge.event.ForgeEventFactory.onFinalizeSpawn(zombie, world,
                        world.m_6436_(feet), net.minecraft.world.entity.MobSpawnType.EVENT, null, null);
                    // Finalization may move or cancel the mob, so re-check it before adding it.
                    if (!zombie.m_213877_() && !zombie.isSpawnCancelled()
                            && world.m_46805_(zombie.m_20183_())
                            && world.m_6857_().m_61935_(zombie.m_20191_())
                            && world.m_45786_(zombie)
                            && world.m_7967_(zombie)) caveSpawned++;
                    // Once finalization has run, the loop ends whether or not the zombie was
                    // added, so at most one mob is finalized per slice.
                    break;
                } finally {
                    // Runs on every path, so a zombie that was created but never added to the
                    // level is cleaned up.
                    com.solsanor.event.helper.spawer.SpawnCleanup.discardUnadded(zombie);
                }
            }
            // Completion is also checked after the loop, so the last spawn or probe ends the stage
            // in the same call.
            if (caveSpawned >= caveSpawnTarget || caveSpawnCursor >= MAX_CAVE_SPAWN_PROBES) {
                finishCavePopulation(budget);
            }
        } finally {
            budget.finishSlice();
        }
    }

    /**
     * Non-natural impacts damage living, non-spectator entities within a sphere of radius 3 ×
     * meteor radius, clamped to 8..192. Damage and burning fall linearly with distance.
     */
    private void executeImpactDamage(ServerLevel world) {
        if (this.impactPolicy.active()) { this.impactPolicy.impact(world, this.impactCenter, this.getMeteorRadius()); return; }
        double effect = Math.min(192.0, Math.max(8.0, this.getMeteorRadius() * 3.0));
        for (LivingEntity entity : world.m_45976_(
                LivingEntity.class, new AABB(this.impactCenter).m_82400_(effect))) {
            double distance = entity.m_20238_(Vec3.m_82512_(this.impactCenter));
            if (distance > effect * effect || entity.m_5833_()) continue;
            // Example: radius 10 gives an effect of 30. An entity 15 blocks away gets fraction
            // 0.5, 150 damage (capped at 2,500) and a burn time of 5, capped at 30.
            float fraction = (float) (1.0 - Math.sqrt(distance) / effect);
            entity.m_6469_(world.m_269111_().m_269036_(this, this),
                Math.min(2_500.0F, this.getMeteorRadius() * 30.0F * fraction));
            if (!entity.m_6095_().m_20672_()) {
                entity.m_20254_(Math.min(30, (int) (this.getMeteorRadius() * fraction)));
            }
        }
    }

    /**
     * Pulls living entities toward the impact centre within min(64, 2 × radius) blocks, skipping
     * spectators and entities the policy excludes.
     */
    private void applyGravityField() {
        if (!(this.m_9236_() instanceof ServerLevel world) || this.impactCenter == null) return;
        double range = Math.min(64.0, this.getMeteorRadius() * 2.0);
        Vec3 center = Vec3.m_82512_(this.impactCenter);
        for (LivingEntity entity : world.m_45976_(LivingEntity.class,
                new AABB(this.impactCenter).m_82400_(range))) {
            if (entity.m_5833_() || !impactPolicy.canAffect(entity)) continue;
            Vec3 direction = center.m_82546_(entity.m_20182_());
            double distance = direction.m_82553_();
            if (distance < 1.0 || distance > range) continue;
            // Dividing by distance normalises the direction, so the pull is 0.01 × (1 - d/range).
            // At range 40 and distance 10 that is 0.0075 added to the entity's motion.
            entity.m_20256_(entity.m_20184_().m_82549_(
                direction.m_82490_(0.010 * (1.0 - distance / range) / distance)));
        }
    }

    /**
     * While a non-natural meteor is low, random ground under it is scorched and sometimes set
     * alight, using the same budget slices as placement.
     */
    private void executePreImpactHeat() {
        if (!(this.m_9236_() instanceof ServerLevel world)) return;
        MeteorWorkBudget budget = MeteorWorkBudget.forServer(world.m_7654_());
        // An unloaded position or a body still more than 28 blocks above the ground releases the
        // budget entry, so heat work costs nothing then.
        if (!loaded(world, this.m_20183_())) { budget.remove(this.m_20148_()); return; }
        int surface = world.m_6924_(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, m_20183_().m_123341_(), m_20183_().m_123343_());
        if (this.m_20186_() - this.getMeteorGeometry().extentY() > surface + 28) {
            budget.remove(this.m_20148_());
            return;
        }
        if (!budget.beginSlice(this.m_20148_())) return;
        try (MeteorChunkBatch batch = new MeteorChunkBatch(world)) {
            // At most six random columns per call, each paid for with a budget scan.
            for (int i = 0; i < 6 && budget.scan(); i++) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
                // The square root spreads the columns evenly over a disc of 0.8 × radius around
                // the meteor.
                double distance = Math.sqrt(this.f_19796_.m_188500_()) * this.getMeteorRadius() * 0.8;
                int x = Mth.m_14107_(this.m_20185_() + Math.cos(angle) * distance);
                int z = Mth.m_14107_(this.m_20189_() + Math.sin(angle) * distance);
                BlockPos column = new BlockPos(x, world.m_141937_(), z);
                if (!loaded(world, column)) continue;
                int y = world.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                BlockPos pos = new BlockPos(x, y, z);
                if (this.m_20186_() - this.getMeteorGeometry().extentY() > y + 28) continue;
                if (!world.m_46739_(pos)) continue;
                BlockState scorched = this.getImpactProfile().scorchedState(world.m_8055_(pos), x, y, z);
                // Scorching needs a replacement state from the profile, the policy's permission
                // and a budget write, in that order, so no write is spent on a refused change.
                if (scorched != null && impactPolicy.mayChangeBlock(world, pos, world.m_8055_(pos))
                        && budget.write()) batch.setBlock(pos, scorched);
                BlockPos above = pos.m_7494_();
                // Fire above the scorched block is placed with a 1-in-4 chance, only into air
                // where fire can survive and the policy permits it.
                if (world.m_8055_(above).m_60795_()
                        && Blocks.f_50083_.m_49966_().m_60710_(world, above)
                        && this.f_19796_.m_188503_(4) == 0
                        && impactPolicy.mayChangeBlock(world, above, world.m_8055_(above))
                        && budget.write()) batch.setBlock(above, Blocks.f_50083_.m_49966_());
            }
        } finally {
            budget.finishSlice();
        }
    }

    /**
     * Client-only trail effect. It does nothing when no player is within radius + 512 blocks, and
     * the shared per-level budget limits it.
     */
    private void spawnFlyingParticles() {
        Player player = this.m_9236_().m_45930_(this, this.getMeteorRadius() + 512.0);
        if (player == null) return;
        double surfaceDistance = Math.max(0.0F, player.m_20270_(this) - this.getMeteorRadius());
        // The budget is refilled to 96 the first time any meteor in the level uses it in a new
        // game tick; later meteors in that tick share what is left.
        TrailBudget budget = TRAIL_BUDGETS.computeIfAbsent(this.m_9236_(), ignored -> new TrailBudget());
        if (budget.tick != this.m_9236_().m_46467_()) {
            budget.tick = this.m_9236_().m_46467_();
            budget.remaining = 96;
        }
        // At least six particles are requested, but once the tick's budget is spent the count
        // drops to 0.
        int count = Math.min(budget.remaining, Math.max(
            6, MeteorFlightProfile.trailCount(this.getMeteorRadius(), surfaceDistance)));
        budget.remaining -= count;
        Vec3 motion = this.m_20184_();
        // Particles trail opposite to the motion. A meteor with almost no motion emits them upward
        // instead.
        Vec3 behind = motion.m_82556_() > 1.0E-3 ? motion.m_82541_().m_82490_(-1.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 towardsCamera = player.m_146892_().m_82546_(this.m_20182_()).m_82541_();
        for (int i = 0; i < count; i++) {
            // Every third particle is a flame. It is biased toward the viewer's eyes and stays
            // close to the surface, so the glow faces the camera.
            boolean flame = (i % 3) == 0;
            Vec3 direction = behind.m_82520_((this.f_19796_.m_188500_() - 0.5) * 1.4,
                (this.f_19796_.m_188500_() - 0.5) * 1.4, (this.f_19796_.m_188500_() - 0.5) * 1.4);
            if (flame) direction = direction.m_82549_(towardsCamera.m_82490_(1.20));
            // Other particles spread along a tail whose length grows with the radius and with the
            // current speed.
            double tail = flame
                ? this.f_19796_.m_188500_() * 2.0
                : this.f_19796_.m_188500_() * (this.getMeteorRadius() * 0.75 + motion.m_82553_() * 6.0);
            Vec3 emission = this.m_20182_().m_82549_(MeteorFlightProfile.outsidePoint(
                this.getMeteorGeometry(), direction, tail));
            // Emitted particles drift backward at a quarter of the meteor's speed, at least 0.08,
            // plus a small upward lift.
            Vec3 velocity = behind.m_82490_(Math.max(0.08, motion.m_82553_() * 0.25));
            this.m_9236_().m_6493_(flame ? net.minecraft.core.particles.ParticleTypes.f_123744_
                : i % 5 == 0 ? net.minecraft.core.particles.ParticleTypes.f_123778_
                : net.minecraft.core.particles.ParticleTypes.f_123755_, true, emission.f_82479_, emission.f_82480_,
                emission.f_82481_, velocity.f_82479_, velocity.f_82480_ + 0.04, velocity.f_82481_);
        }
    }

    /**
     * Client-only burst of 140 particles spread over a disc of the meteor's radius, shown only
     * when a player is within min(256, radius + 128) blocks.
     */
    private void spawnImpactShockwaveParticles() {
        if (this.m_9236_().m_45930_(this, Math.min(256, this.getMeteorRadius() + 128)) == null)
            return;

        for(int i = 0; i < 140; ++i) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double radius = this.f_19796_.m_188500_() * (double)this.getMeteorRadius();
            this.m_9236_().m_6493_(i % 3 == 0 ? net.minecraft.core.particles.ParticleTypes.f_123744_ : i % 3 == 1 ? net.minecraft.core.particles.ParticleTypes.f_123778_ : net.minecraft.core.particles.ParticleTypes.f_123813_, true, this.m_20185_() + Math.cos(angle) * radius, this.m_20186_() + this.f_19796_.m_188500_() * 2.0, this.m_20189_() + Math.sin(angle) * radius, Math.cos(angle) * 0.5, 0.2, Math.sin(angle) * 0.5);
        }
    }

    /**
     * Removing the meteor always releases its budget entry, so an unfinished slice cannot keep a
     * share of the work.
     */
    @Override public void m_142687_(RemovalReason reason) {
        if (this.m_9236_() instanceof ServerLevel world) MeteorWorkBudget.forServer(world.m_7654_()).remove(this.m_20148_());
        super.m_142687_(reason);
    }

    /**
     * Restores the state written by m_7380_, clamping every value so corrupt NBT cannot push
     * cursors or counters out of range.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        this.impactPolicy.read(tag);
        // Radius and seed are restored first because the ring clamp below computes effectRadius
        // from both. A missing seed falls back to the low bits of the entity UUID.
        this.setMeteorRadius(tag.m_128441_("MeteorRadius") ? tag.m_128451_("MeteorRadius") : 5);
        this.f_19804_.m_135381_(DATA_SEED, tag.m_128441_("MeteorSeed")
            ? tag.m_128454_("MeteorSeed") : this.m_20148_().getLeastSignificantBits());
        this.f_19804_.m_135381_(DATA_ROT_PITCH, tag.m_128441_("MeteorPitch") ? tag.m_128457_("MeteorPitch") : -45.0F);
        this.f_19804_.m_135381_(DATA_ROT_YAW, tag.m_128441_("MeteorYaw") ? tag.m_128457_("MeteorYaw") : 45.0F);
        int stage = Mth.m_14045_(tag.m_128451_("MeteorStage"), 0, MeteorStage.values().length - 1);
        this.setMeteorStage(MeteorStage.values()[stage]);
        this.impactCenter = tag.m_128441_("ImpactCenter")
            ? net.minecraft.core.BlockPos.m_122022_(tag.m_128454_("ImpactCenter")) : null;
        // A save without a pass value resumes in pass 1.
        this.placementPass = tag.m_128441_("PlacementPass") ? Mth.m_14045_(tag.m_128451_("PlacementPass"), 0, 1) : 1;
        // Allowing one ring past effectRadius lets a finished pass load as finished instead of
        // repeating its last ring.
        this.ring = Mth.m_14045_(tag.m_128451_("PlacementRing"), 0, effectRadius() + 1);
        this.ringIndex = Mth.m_14045_(tag.m_128451_("PlacementIndex"), 0, Math.max(0, this.ring * 8 - 1));
        // A missing Y restarts the current column from its computed start.
        this.columnY = tag.m_128441_("PlacementY") ? tag.m_128451_("PlacementY") : Integer.MIN_VALUE;
        this.columnMinY = tag.m_128451_("PlacementMinY");
        this.columnMaxY = tag.m_128451_("PlacementMaxY");
        this.columnSurfaceY = tag.m_128451_("PlacementSurfaceY");
        // Without a saved surface Y, the current column of the second pass is restarted.
        if (this.placementPass == 1 && !tag.m_128441_("PlacementSurfaceY")) this.columnY = Integer.MIN_VALUE;
        // Gravity strength is clamped to 0..0.2, and a negative tick count becomes 0.
        this.f_19804_.m_135381_(DATA_GRAVITY_STRENGTH, Mth.m_14036_(tag.m_128457_("GravityStrength"), 0.0F, 0.2F));
        this.gravityFieldTicks = Math.max(0, tag.m_128451_("GravityTicks"));
        this.debrisLaunched = Mth.m_14045_(tag.m_128451_("DebrisLaunched"), 0, 60);
        // -1 is kept as a valid value, so an unplanned cave is planned again after loading.
        this.caveSpawnTarget = tag.m_128441_("CaveSpawnTarget")
            ? Mth.m_14045_(tag.m_128451_("CaveSpawnTarget"), -1, MAX_CAVE_ZOMBIES) : -1;
        this.caveSpawned = Mth.m_14045_(tag.m_128451_("CaveSpawned"), 0, MAX_CAVE_ZOMBIES);
        this.caveSpawnCursor = Mth.m_14045_(tag.m_128451_("CaveSpawnCursor"), 0, MAX_CAVE_SPAWN_PROBES);
        // Stages after flight need an impact centre; without one the meteor is finished.
        if (this.getMeteorStage() != MeteorStage.FLYING && this.impactCenter == null) {
            this.setMeteorStage(MeteorStage.DONE);
        }
    }

    /**
     * Writes every cursor and counter that m_7378_ reads back, so placement and cave population
     * resume where they stopped.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        this.impactPolicy.write(tag);
        tag.m_128405_("MeteorRadius", this.getMeteorRadius());
        tag.m_128356_("MeteorSeed", this.getMeteorSeed());
        tag.m_128405_("MeteorStage", this.getMeteorStage().ordinal());
        tag.m_128350_("MeteorPitch", this.f_19804_.m_135370_(DATA_ROT_PITCH));
        tag.m_128350_("MeteorYaw", this.f_19804_.m_135370_(DATA_ROT_YAW));
        tag.m_128347_("MeteorSpeed", m_20184_().m_82553_());
        // The impact centre is written only after impact. Its absence makes any later stage load
        // as DONE.
        if (this.impactCenter != null) tag.m_128356_("ImpactCenter", this.impactCenter.m_121878_());
        tag.m_128405_("PlacementPass", this.placementPass); tag.m_128405_("PlacementRing", this.ring);
        tag.m_128405_("PlacementIndex", this.ringIndex); tag.m_128405_("PlacementY", this.columnY);
        tag.m_128405_("PlacementMinY", this.columnMinY); tag.m_128405_("PlacementMaxY", this.columnMaxY);
        tag.m_128405_("PlacementSurfaceY", this.columnSurfaceY);
        tag.m_128350_("GravityStrength", this.f_19804_.m_135370_(DATA_GRAVITY_STRENGTH));
        tag.m_128405_("GravityTicks", this.gravityFieldTicks);
        tag.m_128405_("DebrisLaunched", this.debrisLaunched);
        tag.m_128405_("CaveSpawnTarget", this.caveSpawnTarget);
        tag.m_128405_("CaveSpawned", this.caveSpawned);
        tag.m_128405_("CaveSpawnCursor", this.caveSpawnCursor);
    }
}
