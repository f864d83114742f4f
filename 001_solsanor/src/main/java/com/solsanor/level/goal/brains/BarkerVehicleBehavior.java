/*
 * Lets a mob riding a boat or minecart swing both hands every ATTACK_INTERVAL ticks with particles
 * at the vehicle, then break the vehicle after MAX_RIDE ticks. The ride counter lives in the mob's
 * persistent data under KEY_RIDE_TIME and is reset on start, on stop, when the mob has no vehicle,
 * and after the vehicle breaks.
 */
package com.solsanor.level.goal.brains;

import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public class BarkerVehicleBehavior extends Behavior<Mob> {
    private static final String KEY_RIDE_TIME = "BarkerVehicleRideTime";
    private static final int MAX_RIDE = 80;
    private static final int ATTACK_INTERVAL = 10;

    public BarkerVehicleBehavior() {
        super(Map.of(), 100);
    }

    private int getRideTime(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_RIDE_TIME);
    }

    private void setRideTime(Mob mob, int value) {
        mob.getPersistentData().m_128405_(KEY_RIDE_TIME, value);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        // The same vehicle type test serves as the continue condition, so the behavior runs for as
        // long as the mob stays in a boat or minecart.
        return mob.m_20202_() instanceof Boat || mob.m_20202_() instanceof AbstractMinecart;
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        return m_6114_(level, mob);
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        setRideTime(mob, 0);
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        if (mob.m_20202_() == null) {
            setRideTime(mob, 0);
            return;
        }
        // The counter is increased before the checks, so swings fire at ride ticks 10, 20, up to
        // 80; at 80 the last swing and the break happen in the same tick.
        int rideTime = getRideTime(mob) + 1;
        setRideTime(mob, rideTime);

        // Attack with some particles
        if (rideTime % ATTACK_INTERVAL == 0) {
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_6674_(InteractionHand.OFF_HAND);

            // Two particles are sent 0.5 above the vehicle position with zero spread and zero
            // speed.
            if (mob.m_20202_() instanceof Boat b) {
                Vec3 p = b.m_20182_();
                level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 2, 0, 0, 0, 0);
            } else if (mob.m_20202_() instanceof AbstractMinecart m) {
                Vec3 p = m.m_20182_();
                level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 2, 0, 0, 0, 0);
            }
        }

        if (rideTime >= MAX_RIDE) {
            if (mob.m_20202_() instanceof Boat b) {
                // A boat is given a stack of its own m_38369_ item, while a minecart always gets
                // the fixed Items.f_42449_ stack.
                b.m_19983_(new ItemStack(b.m_38369_()));
                b.m_146870_(); // Boat breaks
            } else if (mob.m_20202_() instanceof AbstractMinecart m) {
                m.m_19983_(new ItemStack(Items.f_42449_));
                m.m_146870_(); // Minecart breaks too
            }

            // The counter is zeroed after the break so a later ride starts counting from the
            // beginning.
            mob.m_8127_();
            setRideTime(mob, 0);
        }
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        setRideTime(mob, 0);
    }
}
