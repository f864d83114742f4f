// Stand-in for Minecraft's Entity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public enum MovementEmission { NONE, SOUNDS, EVENTS, ALL }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private EntityDimensions dimensions;
    private AABB bb;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    private boolean addedToWorld;
    private boolean onGround, inWater, inLava, underWater, invulnerable, sprinting, shiftKeyDown, invisible, noGravity;
    private int remainingFireTicks, ticksFrozen, airSupply = 300;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<ResourceLocation, ICapabilityProvider> capabilityProviders = new LinkedHashMap<>();
    private boolean capsValid = true;
    private float maxUpStep = 0.6F;
    private String team;
    private Component customName;
    private boolean customNameVisible;

    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.create();
    public double f_19854_, prevY, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19812_, f_19862_, f_19864_, f_19794_, f_19811_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.m_20680_() : EntityDimensions.m_20398_(0.6F, 1.8F);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilityProviders.putAll(event.getCapabilities());
    }

    // hooks the subclasses override: synced data definition, reading and writing their own save data
    protected void m_8097_() { }
    protected void m_7378_(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { }

    /**
     * Position, motion and rotation go under separate keys, where the game writes Pos, Motion and
     * Rotation lists; air, ground state and the custom name are not written at all.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_); tag.m_128347_("MotionY", deltaMovement.f_82480_); tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot); tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        // Tags are saved as a compound of true flags here, where the game writes a list of
        // strings.
        CompoundTag tagSet = new CompoundTag();
        for (String t : tags) tagSet.m_128379_(t, true);
        tag.m_128365_("Tags", tagSet);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = new CompoundTag();
        capabilityProviders.forEach((key, provider) -> {
            if (provider instanceof INBTSerializable<?> s) caps.m_128365_(key.toString(), s.serializeNBT());
        });
        if (!caps.m_128456_()) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("YRot"); xRot = tag.m_128457_("XRot");
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("UUID")) uuid = tag.m_128342_("UUID");
        invulnerable = tag.m_128471_("Invulnerable");
        tags.clear();
        tags.addAll(tag.m_128469_("Tags").m_128431_());
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        CompoundTag caps = tag.m_128469_("ForgeCaps");
        capabilityProviders.forEach((key, provider) -> {
            if (provider instanceof INBTSerializable<?> && caps.m_128441_(key.toString())) readCapability(provider, caps.m_128469_(key.toString()));
        });
        m_7378_(tag);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void readCapability(ICapabilityProvider provider, Tag tag) {
        try {
            ((INBTSerializable) provider).deserializeNBT(tag);
        } catch (ClassCastException wrongKind) {
            // a provider whose data has another tag kind keeps its state
        }
    }

    // identity
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    protected void setUuid(UUID uuid) { this.uuid = uuid; }
    public String m_20149_() { return uuid.toString(); }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.m_7654_() : null; }
    public Component m_7755_() { return type != null ? type.m_20676_() : Component.m_237113_(getClass().getSimpleName()); }
    public Component m_5446_() { return customName != null ? customName : m_7755_(); }
    public void m_6593_(Component name) { this.customName = name; }
    public Component getCustomName() { return customName; }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }
    public String m_6302_() { return m_20149_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    // tags and persistent data
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // capabilities: providers gathered through AttachCapabilitiesEvent when the entity is created
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (capsValid) {
            for (ICapabilityProvider p : capabilityProviders.values()) {
                LazyOptional<T> found = p.getCapability(cap, side);
                if (found != null && found.isPresent()) return found;
            }
        }
        return LazyOptional.empty();
    }
    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }
    public void invalidateCaps() { capsValid = false; }
    public void reviveCaps() { capsValid = true; }

    // removal
    public void m_142687_(RemovalReason reason) {
        // The entity dismounts for every reason, where the game stays riding on unload reasons,
        // and no level callback hears of the removal.
        if (removalReason == null) removalReason = reason;
        m_20153_();
        m_8127_();
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public boolean m_213877_() { return removalReason != null; }
    public void m_142036_() { }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAddedToWorld() { return addedToWorld; }
    public void onAddedToWorld() { addedToWorld = true; }
    public void onRemovedFromWorld() { addedToWorld = false; }

    // position
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + m_20206_() * scale; }
    public double m_20188_() { return y + m_20192_(); }
    /**
     * Always 0.85 of the height here; the game keeps an eye height per pose that entity kinds
     * override.
     */
    public float m_20192_() { return m_20206_() * 0.85F; }
    public int m_146904_() { return (int) Math.floor(y); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float partialTick) {
        double px = f_19854_ + (x - f_19854_) * partialTick;
        double py = prevY + (y - prevY) * partialTick + m_20192_();
        double pz = f_19856_ + (z - f_19856_) * partialTick;
        return new Vec3(px, py, pz);
    }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public BlockPos m_20097_() { return BlockPos.m_274561_(x, y - 0.2, z); }
    public ChunkPos m_146902_() { return new ChunkPos(((int) Math.floor(x)) >> 4, ((int) Math.floor(z)) >> 4); }
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.bb = dimensionsBox();
    }
    public void m_20090_() { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x; prevY = f_19791_ = y; f_19856_ = f_19792_ = z;
        m_146922_(yRot); m_146926_(xRot);
        f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot); m_146926_(xRot);
    }
    public void teleportTo(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    // rotation
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return 0.0F; }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    /**
     * partialTick is ignored, where the game blends the previous and current rotation for it.
     */
    public Vec3 m_20252_(float partialTick) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw), cosPitch = Math.cos(pitch), sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }
    public Direction m_6350_() {
        Vec3 look = m_20252_(1.0F);
        return Direction.m_122366_(look.f_82479_, 0.0, look.f_82481_);
    }

    // size and box
    public EntityDimensions m_6972_(Pose pose) { return type != null ? type.m_20680_() : dimensions; }
    public void m_6210_() {
        this.dimensions = m_6972_(Pose.STANDING);
        this.bb = dimensionsBox();
    }
    private AABB dimensionsBox() {
        double half = dimensions.f_20377_ / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.f_20378_, z + half);
    }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public AABB m_20191_() { return bb; }
    public AABB m_6921_() { return bb.m_82400_(0.5); }
    public boolean m_6783_(double distanceSqr) {
        double size = (dimensions.f_20377_ * 2.0 + dimensions.f_20378_) / 3.0 * 64.0;
        return distanceSqr < size * size;
    }

    // distances
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // movement (no physics: the entity moves by the given amount)
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        f_19812_ = true;
    }
    public void m_6478_(MoverType type, Vec3 motion) {
        double dx = motion.f_82479_, dz = motion.f_82481_;
        boolean blocked = false;
        // horizontal movement stops at blocks with a collision shape (an entity already inside one may leave it)
        if (!f_19794_ && level != null && level.m_45772_(bb)) {
            // The type argument is ignored, and a blocked axis is dropped whole: there is no
            // sliding up to the wall and no step-up by m_274421_, both of which the game's
            // collision gives.
            if (dx != 0.0 && !level.m_45772_(bb.m_82386_(dx, 0.0, 0.0))) { dx = 0.0; blocked = true; }
            if (dz != 0.0 && !level.m_45772_(bb.m_82386_(dx, 0.0, dz))) { dz = 0.0; blocked = true; }
        }
        f_19862_ = blocked;
        m_6034_(x + dx, y + motion.f_82480_, z + dz);
        updateFluids();
        if (!f_19794_) {
            checkGround(motion.f_82480_);
            BlockPos below = BlockPos.m_274561_(x, y - 0.2, z);
            m_7840_(motion.f_82480_, onGround, level.m_8055_(below), below);
        }
    }
    /** Adds the input, turned to face this entity's heading and scaled, to the motion. */
    public void m_19920_(float amount, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 in = (len > 1.0 ? input.m_82541_() : input).m_82490_(amount);
        float sin = (float) Math.sin(yRot * ((float) Math.PI / 180F));
        float cos = (float) Math.cos(yRot * ((float) Math.PI / 180F));
        m_20256_(deltaMovement.m_82520_(in.f_82479_ * cos - in.f_82481_ * sin, in.f_82480_, in.f_82481_ * cos + in.f_82479_ * sin));
    }
    /** Tracks the fall distance, which landing clears. */
    protected void m_7840_(double dy, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            // Calls the fall hook directly with multiplier 1 and a null source, where the game
            // goes through the landed-on block, which can change the multiplier and passes a fall
            // damage source.
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, null);
            f_19789_ = 0.0F;
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
    /** Water and lava at the feet, and water at the eyes, read from the level's fluid states. */
    private void updateFluids() {
        // Only the fluid in the feet block and the eye block counts; the game measures fluid
        // height across the box and pushes the entity along currents.
        FluidState feet = level.m_6425_(BlockPos.m_274561_(x, y, z));
        inWater = feet.m_205070_(FluidTags.f_13131_);
        inLava = feet.m_205070_(FluidTags.f_13132_);
        underWater = level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).m_205070_(FluidTags.f_13131_);
    }
    /** No physics beyond this: the entity stands on a block with a collision shape right below its feet. */
    private void checkGround(double dy) {
        BlockPos below = BlockPos.m_274561_(x, y - 1.0E-3, z);
        VoxelShape shape = level.m_8055_(below).m_60812_(level, below);
        // Only the block under the new feet is read, so a fall step longer than a floor is thick
        // passes through it, which the game's collision stops; any non-empty shape also grounds
        // the entity with its feet above the shape's top, where the game grounds only on contact.
        if (dy <= 0.0 && !shape.m_83281_()) {
            double top = below.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            if (y < top) m_6034_(x, top, z);
            onGround = true;
            if (deltaMovement.f_82480_ < 0.0) deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
        } else {
            onGround = false;
        }
    }
    public boolean m_6094_() { return false; }
    public float m_274421_() { return maxUpStep; }
    public int m_6056_() { return 3; }
    public void m_7334_(Entity other) {
        if (hasSameRootVehicle(other)) return;
        double dx = other.x - x, dz = other.z - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * 0.05; dz = dz / d * 0.05;
        if (d < 1.0) { dx /= d; dz /= d; }
        if (!this.m_20160_() && this.m_6094_()) this.m_5997_(-dx, 0.0, -dz);
        if (!other.m_20160_() && other.m_6094_()) other.m_5997_(dx, 0.0, dz);
    }
    public boolean m_6087_() { return false; }
    protected boolean m_20073_() { return false; }
    protected MovementEmission m_142319_() { return MovementEmission.ALL; }

    // states held for the host and the callers
    public boolean m_20096_() { return onGround; }
    public boolean m_20069_() { return inWater; }
    public boolean m_20077_() { return inLava; }
    public boolean m_20072_() { return inWater || inLava; }
    public boolean m_5842_() { return underWater; }
    public boolean m_6069_() { return inWater && sprinting; }
    public int m_20146_() { return airSupply; }
    public boolean m_6060_() { return remainingFireTicks > 0; }
    public void m_20254_(int seconds) {
        if (type != null && type.m_20672_()) return;
        // Fire protection does not shorten the burn here, as it does for living entities in the
        // game.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    public void m_20095_() { remainingFireTicks = 0; }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_20145_() { return invisible; }
    public boolean m_142038_() { return false; }
    public boolean isNoGravity() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_5825_() { return false; }
    public boolean m_6072_() { return true; }
    public boolean m_5833_() { return false; }
    public boolean isEyeInFluidType(FluidType type) { return underWater && type == ForgeMod.WATER_TYPE.get(); }
    /**
     * Plays nothing here, unlike the game.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) { }

    public MobCategory getClassification(boolean forSpawnCount) { return type != null ? type.m_20674_() : MobCategory.MISC; }

    /** Drops the stack as an item entity at this entity's feet. */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setPickUpDelay(10);
        level.m_7967_(item);
        return item;
    }

    // damage
    /** Enchantment reactions after a hit; the stand-in's items carry no such effects. */
    protected void m_19970_(LivingEntity attacker, Entity target) { }
    public boolean m_6469_(DamageSource source, float amount) {
        // Only the invulnerable flag is checked; the game also lets damage types that bypass
        // invulnerability through, refuses fire damage to fire-immune entities and refuses all
        // damage to removed ones.
        if (invulnerable) return false;
        f_19864_ = true;
        return false;
    }

    // riding
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public Entity m_20202_() { return vehicle; }
    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }
    public List<Entity> m_20197_() { return passengers; }
    public double m_6049_() { return 0.0; }
    public double m_6048_() { return m_20206_() * 0.75; }
    public Iterable<Entity> m_146897_() {
        List<Entity> all = new ArrayList<>();
        for (Entity p : passengers) { all.add(p); for (Entity q : p.m_146897_()) all.add(q); }
        return all;
    }
    /** Allied when both are on the same team (teams are set by the host). */
    public boolean m_7307_(Entity other) { return other != null && team != null && team.equals(other.team); }
    public boolean hasSameRootVehicle(Entity other) { return m_20201_() == other.m_20201_(); }
    public boolean m_7998_(Entity vehicle, boolean force) {
        // force is ignored, and nothing here refuses a vehicle that itself rides this entity or
        // asks the vehicle to accept the passenger, as the game does.
        if (vehicle == this || vehicle == null || this.vehicle == vehicle) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.m_20348_(this);
        return true;
    }
    protected void m_20348_(Entity passenger) { passengers.add(passenger); }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.removePassenger(this);
            vehicle = null;
        }
    }
    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }

    // synced data, events, packets
    public void m_7350_(EntityDataAccessor<?> key) { }
    public void m_7822_(byte id) { }
    public void m_141965_(ClientboundAddEntityPacket packet) { }

    // ticking
    public void m_8119_() { baseTick(); }
    private void baseTick() {
        f_19854_ = f_19790_ = x; prevY = f_19791_ = y; f_19856_ = f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        updateFluids();
        if (inWater) remainingFireTicks = 0;
        // Burning only counts down here; the game deals fire damage every 20 ticks outside lava.
        if (remainingFireTicks > 0) remainingFireTicks--;
        // Air drains by one per tick under water and refills by four, capped at 300, so from full
        // it reaches -20 after 320 ticks and is reset to 0 on the next. No drowning damage is
        // dealt at that point, unlike the game's living entities, and respiration is ignored.
        airSupply = underWater ? (airSupply <= -20 ? 0 : airSupply - 1) : Math.min(300, airSupply + 4);
        f_19797_++;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + x + "," + y + "," + z + "]";
    }
}
