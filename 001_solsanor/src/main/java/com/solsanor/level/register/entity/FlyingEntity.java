/*
 * Flying entity built on RiddenEntity whose size follows its first passenger. When that passenger
 * is added, its width becomes a step count in the synced DATA_ID_SIZE value, and a change to that
 * value makes m_7350_ call m_6210_, so originDimension grows the base dimensions by 0.2 per step.
 * Movement runs through a path navigation that accepts every position and through
 * CustomFlyMoveControl, which turns the body toward the move target and pushes it along its look
 * vector. m_7023_ then applies that velocity with damping that depends on fluid. The fall-damage
 * hook returns false and the per-move fall check does nothing.
 */
package com.solsanor.level.register.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class FlyingEntity extends RiddenEntity {

    public static final ResourceLocation SUMMONED_FLYING_ID =
            new ResourceLocation("solsanor", "flying_entity");

    /**
     * Synced count of 0.2-wide size steps taken from the first passenger's width; it drives
     * originDimension and defaults to -1.
     */
    private static final EntityDataAccessor<Integer> DATA_ID_SIZE =
            SynchedEntityData.m_135353_(FlyingEntity.class, EntityDataSerializers.f_135028_);

    public FlyingEntity(Level level) {
        // The superclass always receives EntityType.f_20509_, so the type given to the
        // two-argument constructor never reaches it.
        super(EntityType.f_20509_, level);
        // Base values 0.2 and 24 are set only when f_46443_ is false, and only if both attribute
        // instances exist; if either is missing, neither is set.
        if (!level.f_46443_) {
            AttributeInstance movementSpeed = this.m_21051_(Attributes.f_22279_);
            AttributeInstance followRange = this.m_21051_(Attributes.f_22277_);
            if (movementSpeed != null && followRange != null) {
                movementSpeed.m_22100_(0.2);
                followRange.m_22100_(24);
            }
        }
        // Replacing the move control means every MOVE_TO request is steered by
        // CustomFlyMoveControl instead of the inherited control.
        this.f_21342_ = new CustomFlyMoveControl(this);
        this.m_20242_(true);
    }

    public FlyingEntity(EntityType<FlyingEntity> ignoredFlyingSummonEntityEntityType, Level level) {
        this(level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // With the default of -1, originDimension scales by (w - 0.2) / w until a passenger sets
        // the value.
        this.f_19804_.m_135372_(DATA_ID_SIZE, -1);
    }

    @Override
    protected @NotNull PathNavigation m_6037_(@NotNull Level level) {
        // Overriding m_6342_ to return true lets this navigation accept any block position.
        FlyingPathNavigation flyingpathnavigation = new FlyingPathNavigation(this, level) {
            @Override
            public boolean m_6342_(@NotNull BlockPos pos) {
                return true;
            }
        };
        // This flag is overwritten in m_20348_ with the matching value from a Mob passenger's own
        // navigation.
        flyingpathnavigation.m_26440_(false);
        flyingpathnavigation.m_7008_(true);
        flyingpathnavigation.m_26443_(true);
        return flyingpathnavigation;
    }

    @Override
    public EntityDimensions originDimension(Pose pose) {
        int sizeSteps = this.f_19804_.m_135370_(DATA_ID_SIZE);
        EntityDimensions dimensions = super.originDimension(pose);
        // Each step adds 0.2 to f_20377_ and the whole size scales uniformly: with f_20377_ = 1.0
        // and 2 steps, scale = 1.4 / 1.0 = 1.4, and at -1 it is 0.8.
        float scale = (dimensions.f_20377_ + 0.2f * sizeSteps) / dimensions.f_20377_;
        return dimensions.m_20388_(scale);
    }

    @Override
    public double m_6048_() {
        // Reads f_20378_ from the entity type rather than from originDimension, so the
        // passenger-driven size does not move this offset.
        return this.m_6095_().m_20680_().f_20378_ * 0.35f;
    }

    @Override
    protected void m_20348_(@NotNull Entity entity) {
        // Only the first passenger sets the size, and super.m_20348_ runs afterwards, so the list
        // is still empty here. Width beyond 0.8 is divided into 0.2 steps and truncated toward
        // zero, so a width of 0.8 gives 0.
        if (this.m_20197_().isEmpty()) {
            float width = entity.m_20205_();
            int size = (int) ((width-0.8f) / 0.2f);
            this.f_19804_.m_135381_(DATA_ID_SIZE, size);

            if (entity instanceof Mob mob) {
                ((FlyingPathNavigation) this.m_21573_()).m_26440_(mob.m_21573_().m_26575_().m_77360_());
            }
        }
        super.m_20348_(entity);
    }

    @Override
    public ResourceLocation serverSideID() {
        return SUMMONED_FLYING_ID;
    }

    @Override
    public void m_7350_(@NotNull EntityDataAccessor<?> key) {
        // Recomputing dimensions through m_6210_ whenever DATA_ID_SIZE changes keeps the hitbox in
        // step with the synced size.
        if (DATA_ID_SIZE.equals(key)) {
            this.m_6210_();
        }

        super.m_7350_(key);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, @NotNull DamageSource source) {
        return false;
    }

    @Override
    protected void m_7840_(double y, boolean onGround, @NotNull BlockState state, @NotNull BlockPos pos) {
    }

    @Override
    public void m_7023_(@NotNull Vec3 input) {
        // Each branch adds the input scaled by 0.02, moves, then damps the velocity: by 0.8 under
        // m_20069_, by 0.5 under m_20077_ and by 0.91 otherwise. No downward term is added, so in
        // air a velocity of 1.0 with no input falls to 0.91, then about 0.828.
        if (this.m_20069_()) {
            this.m_19920_(0.02F, input);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.800000011920929));
        } else if (this.m_20077_()) {
            this.m_19920_(0.02F, input);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.5));
        } else {
            float drag = 0.91F;

            this.m_19920_(0.02F, input);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(drag));
        }

        this.m_267651_(false);
    }

    @Override
    protected SoundEvent m_7975_(@NotNull DamageSource source) {
        return SoundEvents.f_12231_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12229_;
    }

    @Override
    public float m_6100_() {
        return super.m_6100_() * 0.8f;
    }

    /**
     * Speed lives in the control and carries across ticks; m_8126_ steers pitch and yaw toward the
     * wanted position, then adds acceleration along the resulting look vector.
     */
    protected static class CustomFlyMoveControl extends MoveControl {
        private float speed = 0.1f;

        public CustomFlyMoveControl(FlyingEntity mob) {
            super(mob);
        }

        @Override
        public void m_8126_() {

            // When no MOVE_TO is pending, or m_26571_ reports the navigation done, speed is set to
            // zero and no steering happens.
            if (this.f_24981_ != MoveControl.Operation.MOVE_TO || this.f_24974_.m_21573_().m_26571_()) {
                this.f_24974_.m_7910_(0);
                return;
            }

            // When the f_19862_ flag is set, yaw flips by 180 degrees and the throttle drops back
            // to 0.1.
            if (this.f_24974_.f_19862_) {
                this.f_24974_.m_146922_(this.f_24974_.m_146908_() + 180.0F);
                this.speed = 0.1F;
            }

            Vec3 toTarget = new Vec3(
                    this.f_24975_ - this.f_24974_.m_20185_(),
                    this.f_24976_ - this.f_24974_.m_20186_(),
                    this.f_24977_ - this.f_24974_.m_20189_());

            toTarget = toTarget.m_82541_();

            float rotPre = this.f_24974_.m_146908_();
            double horizontal = Math.sqrt(toTarget.m_7096_() * toTarget.m_7096_() + toTarget.m_7094_() * toTarget.m_7094_());
            // Pitch is set straight to the angle toward the target, but yaw turns at most 8
            // degrees per tick through m_14148_; the +90 and -90 offsets convert between the
            // atan2(z, x) angle and the entity's yaw frame.
            this.f_24974_.m_146926_(Mth.m_14177_((float) -(Mth.m_14136_(toTarget.m_7098_(), horizontal) * (180.0F / (float) Math.PI))));
            float rotNew = Mth.m_14177_((float) (Mth.m_14136_(toTarget.m_7094_(), toTarget.m_7096_()) * (180.0F / (float) Math.PI)));
            this.f_24974_.m_146922_(Mth.m_14148_(rotPre + 90.0F, rotNew, 8.0F) - 90.0F);
            this.f_24974_.f_20883_ = this.f_24974_.m_146908_();
            // A yaw change under this threshold counts as steady flight; within squared distance
            // 4.5 of the path's target block, the threshold tightens to 3 degrees.
            float throttleTreshold = 12.0F;

            if (! f_24974_.m_21573_().m_26571_()) {
                // Without a path, the tick ends before any acceleration is applied.
                if (this.f_24974_.m_21573_().m_26570_() == null) return;
                BlockPos target = this.f_24974_.m_21573_().m_26570_().m_77406_();

                if (this.f_24974_.m_20275_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5) < 4.5) {
                    throttleTreshold = 3.0F;
                }
            }

            // Steady flight ramps speed toward 1.8 in steps of 0.009 * 1.8 / speed, which is 0.162
            // at speed 0.1 and 0.018 at 0.9; while turning, speed falls toward 0.2 by 0.025 per
            // tick.
            this.speed = Mth.m_14145_(rotPre, this.f_24974_.m_146908_()) < throttleTreshold
                    ?
                    Mth.m_14121_(this.speed, 1.8F, 0.009F * (1.8f / this.speed))
                    :
                    Mth.m_14121_(this.speed, 0.2F, 0.025F);

            Vec3 look = Vec3.m_82498_(this.f_24974_.m_146909_(), this.f_24974_.m_146908_());

            // The push is speed times look times 0.02, so at the full speed of 1.8 each tick adds
            // 0.036 along the look direction to the existing motion.
            double accelX = this.speed * look.m_7096_() * 0.02D;
            double accelY = this.speed * look.m_7098_() * 0.02D;
            double accelZ = this.speed * look.m_7094_() * 0.02D;
            Vec3 motion = this.f_24974_.m_20184_();
            this.f_24974_.m_20256_(motion.m_82520_(accelX, accelY, accelZ));
        }
    }
}
