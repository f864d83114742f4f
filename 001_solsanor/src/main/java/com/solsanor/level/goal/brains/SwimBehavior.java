/*
 * Takes over a mob while it is in water or lava, for up to 1200 ticks. With a live target, it
 * turns toward the target, re-paths to it, and nudges vertical speed to match the target's height.
 * Without one, it jumps and pushes the mob upward. The re-path countdown is kept in the mob's
 * persistent data: set to 0 on start and removed on stop.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.phys.Vec3;

public class SwimBehavior extends Behavior<Mob> {
    /**
     * The key is built through ModUtils.KeyWraps, and the value is stored on the mob rather than
     * on this instance.
     */
    private static final String KEY_PATH_DELAY = ModUtils.KeyWraps("swim_path_delay");
    private final double speedModifier;

    public SwimBehavior(double speedModifier) {
        super(Map.of(), 1200);
        this.speedModifier = speedModifier;
    }

    private int getPathDelay(Mob mob) {
        // A missing key reads as 0, which triggers a path request on the first tick with a target.
        return mob.getPersistentData().m_128451_(KEY_PATH_DELAY);
    }

    private void setPathDelay(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_PATH_DELAY, val);
    }

    @Override
    protected boolean m_6114_(ServerLevel worldIn, Mob entityIn) {
        // 只要在水中或岩浆中，就激活游泳行为
        return entityIn.m_20069_() || entityIn.m_20077_();
    }

    @Override
    protected boolean m_6737_(ServerLevel worldIn, Mob entityIn, long gameTimeIn) {
        return entityIn.m_20069_() || entityIn.m_20077_();
    }

    @Override
    protected void m_6735_(ServerLevel worldIn, Mob entityIn, long gameTimeIn) {
        setPathDelay(entityIn, 0);
    }

    @Override
    protected void m_6732_(ServerLevel worldIn, Mob entityIn, long gameTimeIn) {
        entityIn.getPersistentData().m_128473_(KEY_PATH_DELAY);
    }

    @Override
    protected void m_6725_(ServerLevel worldIn, Mob entityIn, long gameTimeIn) {
        LivingEntity target = entityIn.m_5448_();
        if (target != null && target.m_6084_()) {
            tickWithTarget(entityIn, target);
        } else {
            tickFloatUp(entityIn);
        }
    }

    /**
     * 无目标时：跳跃 + 上浮到水面
     */
    private void tickFloatUp(Mob entityIn) {
        // 80% 概率触发跳跃
        if (entityIn.m_217043_().m_188501_() < 0.8f) {
            entityIn.m_21569_().m_24901_();
        }

        // 向上浮力
        boolean headUnderwater = entityIn.m_5842_();
        Vec3 velocity = entityIn.m_20184_();
        if (headUnderwater) {
            // While the head is underwater, vertical speed is raised to at least 0.04 each tick.
            // Once it surfaces, vertical speed decays by 20% per tick so the mob settles.
            entityIn.m_20334_(velocity.f_82479_, Math.max(velocity.f_82480_, 0.04D), velocity.f_82481_);
        } else {
            // 头部出水时衰减垂直速度
            entityIn.m_20334_(velocity.f_82479_, velocity.f_82480_ * 0.8, velocity.f_82481_);
        }

        // 随机水平漂流（打破原地打转问题）
        if (entityIn.m_217043_().m_188501_() < 0.02f) {
            float angle = entityIn.m_217043_().m_188501_() * (float)Math.PI * 2.0f;
            Vec3 current = entityIn.m_20184_();
            entityIn.m_20334_(current.f_82479_ + Math.cos(angle) * 0.02, current.f_82480_, current.f_82481_ + Math.sin(angle) * 0.02);
        }
    }

    /**
     * 有攻击目标时：三维寻路追击
     */
    private void tickWithTarget(Mob entityIn, LivingEntity target) {
        // 锁定头部朝向目标
        entityIn.m_21563_().m_24960_(target, 30.0f, 30.0f);

        // 周期性寻路请求
        int pathDelay = getPathDelay(entityIn) - 1;
        if (pathDelay <= 0 && !ActionArbiter.hasActiveDriver(entityIn)) {
            pathDelay = 10 + entityIn.m_217043_().m_188503_(10);
            entityIn.m_21573_().m_5624_(target, speedModifier);
        }
        setPathDelay(entityIn, pathDelay);

        // 垂直速度控制：以目标为基准的上浮/下潜
        double dy = target.m_20186_() - entityIn.m_20186_();
        Vec3 velocity = entityIn.m_20184_();
        boolean headUnderwater = entityIn.m_5842_();

        // Half a block of vertical slack. With speedModifier 1.2 the mob gains 0.048 upward speed
        // per tick while the target is higher.
        if (dy > 0.5) {
            // 目标在上方，上浮，力度随移动速度提升
            entityIn.m_20334_(velocity.f_82479_, velocity.f_82480_ + 0.04 * speedModifier, velocity.f_82481_);
            if (entityIn.m_217043_().m_188501_() < 0.5f) {
                entityIn.m_21569_().m_24901_();
            }
        } else if (dy < -0.5 && !headUnderwater) {
            // 目标在下方，下潜
            entityIn.m_20334_(velocity.f_82479_, velocity.f_82480_ - 0.03 * speedModifier, velocity.f_82481_);
        } else if (headUnderwater && dy >= -0.5 && dy <= 0.5) {
            // 同一水平层，平漂 + 保底上浮防沉底
            entityIn.m_20334_(velocity.f_82479_, Math.max(velocity.f_82480_, 0.02D), velocity.f_82481_);
        } else {
            // Covers the remaining cases: the head is above the surface at the target's level, or
            // the head is submerged with a lower target. Vertical speed is damped by 20%.
            entityIn.m_20334_(velocity.f_82479_, velocity.f_82480_ * 0.8, velocity.f_82481_);
        }

        // 防卡死脉冲：当水平速度为零时沿朝向微推
        if (velocity.m_165925_() < 0.001) {
            Vec3 look = entityIn.m_20154_();
            Vec3 current = entityIn.m_20184_();
            entityIn.m_20334_(current.f_82479_ + look.f_82479_ * 0.02, current.f_82480_, current.f_82481_ + look.f_82481_ * 0.02);
        }
    }
}
