/*
 * Base for a mount that carries one rider and exists only while it does. scheduledRide and
 * scheduledDismount only set fields; m_8119_ acts on them after super.m_8119_, boarding first,
 * then dismounting, then removing a mount whose m_20160_ is false. m_6972_ always routes through
 * originDimension, the single hook subclasses reshape, and doesntCollideWithRidden lets callers
 * test the space before queuing a ride.
 */
package com.solsanor.level.register.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A mount summoned for one rider. It is built on a vanilla entity type, so clients only see that
 * type; serverSideID names what it really is. Mounting and dismounting are queued and carried out
 * on the mount's next server tick, and a mount left without a rider removes itself.
 */
public abstract class RiddenEntity extends Mob {

    /** Rider queued by scheduledRide; it boards on the next server tick. */
    private Mob scheduledRider;
    /** Set by scheduledDismount; the next server tick drops the riders and removes the mount. */
    private boolean dismountScheduled;

    protected RiddenEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Id of the entity this mount stands for on the server. */
    public abstract ResourceLocation serverSideID();

    /**
     * The dimensions before any subclass adjustment: those of the underlying entity type for the
     * pose. Subclasses override this to reshape the mount, and m_6972_ returns its result.
     */
    public EntityDimensions originDimension(Pose pose) {
        // Calls super.m_6972_ rather than m_6972_: m_6972_ delegates to this method, so calling it
        // here would recurse until the stack overflows.
        return super.m_6972_(pose);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return originDimension(pose);
    }

    /**
     * True when neither the mount's box at its current position nor the rider's box moved onto
     * the seat (mount feet + m_6048_ + the rider's m_6049_) collides with anything.
     */
    public boolean doesntCollideWithRidden(Mob rider) {
        Level level = this.m_9236_();
        // Example: a mount at y 64 with m_6048_ 1.5 and a rider with m_6049_ -0.35 gives seatY
        // 65.15. A rider standing at y 64 then has its box shifted up 1.15, and across by the x
        // and z gaps to the mount.
        double seatY = this.m_20186_() + this.m_6048_() + rider.m_6049_();
        AABB seated = rider.m_20191_().m_82383_(new Vec3(
                this.m_20185_() - rider.m_20185_(),
                seatY - rider.m_20186_(),
                this.m_20189_() - rider.m_20189_()));
        return level.m_45756_(this, this.m_20191_()) && level.m_45756_(rider, seated);
    }

    /** Queues the rider to board this mount on its next server tick. */
    public void scheduledRide(Mob rider) {
        // Only one rider is held: a second call before the next m_8119_ replaces the first.
        this.scheduledRider = rider;
    }

    /** Queues a dismount: on its next server tick the mount drops its riders and is removed. */
    public void scheduledDismount() {
        this.dismountScheduled = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ || this.m_213877_()) {
            return;
        }
        if (this.scheduledRider != null) {
            Mob rider = this.scheduledRider;
            // Cleared before the checks, so a queued rider is tried exactly once, whether it
            // boards or not.
            this.scheduledRider = null;
            // A rider that died, left or changed level in the meantime is dropped; the mount is
            // then riderless and goes below.
            if (rider.m_6084_() && !rider.m_213877_() && rider.m_9236_() == this.m_9236_()
                    && rider.m_20202_() != this) {
                rider.m_7998_(this, true);
            }
        }
        // If a rider and a dismount were both queued for the same call, the rider boards above, is
        // dropped again here, and the mount is removed.
        if (this.dismountScheduled) {
            this.dismountScheduled = false;
            this.m_20153_();
            this.m_146870_();
            return;
        }
        // A mount exists only for its rider, so once it has none it is removed.
        if (!this.m_20160_()) {
            // scheduledRide has to be called before the mount's first server m_8119_. A mount that
            // reaches this point with nothing queued and m_20160_ false is removed on that very
            // call.
            this.m_146870_();
        }
    }
}
