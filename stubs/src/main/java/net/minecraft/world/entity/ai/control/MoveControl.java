// Stand-in for Minecraft's MoveControl (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }

    protected final Mob f_24974_;
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    protected double wantedSpeed;
    protected float strafeForwards;
    protected float strafeRight;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }


    public void m_6849_(double x, double y, double z, double speedModifier) {
        f_24975_ = x;
        f_24976_ = y;
        f_24977_ = z;
        wantedSpeed = speedModifier;
        if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
    }

    public void m_24988_(float forward, float right) {
        f_24981_ = Operation.STRAFE;
        strafeForwards = forward;
        strafeRight = right;
        wantedSpeed = 0.25;
    }

    /** Turns the mob toward the wanted position and sets its horizontal motion; there is no other physics. */
    public void m_8126_() {
        // The yaw is set at once, the target height is ignored and velocity is written directly;
        // Minecraft limits turning to 90 degrees per tick, jumps toward higher targets and only
        // sets speed.
        if (f_24981_ == Operation.MOVE_TO) {
            f_24981_ = Operation.WAIT;
            double dx = f_24975_ - f_24974_.m_20185_();
            double dz = f_24977_ - f_24974_.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 1.0E-4) {
                f_24974_.m_7910_(0.0F);
                return;
            }
            f_24974_.m_146922_((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
            float speed = (float) (wantedSpeed * f_24974_.m_21133_(Attributes.f_22279_));
            f_24974_.m_7910_(speed);
            double step = Math.min(speed, dist);
            f_24974_.m_20256_(new Vec3(dx / dist * step, f_24974_.m_20184_().f_82480_, dz / dist * step));
        } else if (f_24981_ == Operation.STRAFE) {
            f_24981_ = Operation.WAIT;
            // The forward and right values are ignored here, though Minecraft turns them into
            // sideways and forward movement.
            f_24974_.m_7910_((float) (wantedSpeed * f_24974_.m_21133_(Attributes.f_22279_)));
        } else {
            f_24974_.m_7910_(0.0F);
        }
    }
}
