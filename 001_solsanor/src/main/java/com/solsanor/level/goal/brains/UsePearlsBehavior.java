/*
 * Throws an ender pearl from either hand at the current target. m_6114_ refuses while m_20159_ or
 * m_6117_ holds, gear is switching or ranged combat blocks. It then drains a per-mob cooldown, and
 * finally needs a live target that passes the m_21574_ check, is at least 5 blocks away, and a
 * pearl in hand. m_6735_ plays a sound, spawns and aims the pearl, consumes one item and sets a
 * 100-tick cooldown. The run lasts while that pearl entity is alive, and m_6732_ drops the
 * reference.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/*
 * Throws a held ender pearl toward a visible target that is at least five blocks away.
 */
public class UsePearlsBehavior extends Behavior<Mob> {
    /**
     * The cooldown is kept in each mob's persistent data, so every mob waits on its own timer even
     * though the behaviour instance is shared.
     */
    private static final String KEY_PEARL_CD = ModUtils.KeyWraps("pearl_cooldown");
    
    /**
     * This is the pearl from the latest throw; as long as it is alive the run continues.
     */
    private ThrownEnderpearl currentPearl;

    public UsePearlsBehavior() {
        // Starting also needs the MemoryModuleType.f_26372_ memory to be present.
        super(Map.of(MemoryModuleType.f_26372_, MemoryStatus.VALUE_PRESENT), 100);
    }

    private int getCooldown(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_PEARL_CD);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_PEARL_CD, val);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        if (mob.m_20159_() || mob.m_6117_() || EquipmentActionLock.isSwitching(mob)
                || RangedCombatHelper.isActive(mob) || RangedCombatHelper.movementBlocksCombat(mob)) {
            return false;
        }

        // The cooldown is read after the busy tests, so it does not drain while the mob is busy.
        int cd = getCooldown(mob);
        if (cd > 0) {
            setCooldown(mob, cd - 1);
            return false;
        }

        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_() || mob.m_5842_()) return false;

        if (!mob.m_21574_().m_148306_(target)) return false;
        // 25 is 5 blocks squared, so a target 4 blocks away (16) is refused as too close.
        if (mob.m_20280_(target) < 25.0) return false;

        return mob.m_21205_().m_150930_(Items.f_42584_) || mob.m_21206_().m_150930_(Items.f_42584_);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        return currentPearl != null && currentPearl.m_6084_();
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;

        // When both hands hold a pearl the main hand is used. The same stack is handed to the
        // pearl and shrunk after the throw.
        EquipmentSlot slot = mob.m_21205_().m_150930_(Items.f_42584_) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        ItemStack stack = mob.m_6844_(slot);

        level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11857_, SoundSource.HOSTILE, 1.0F, 0.4F / (mob.m_217043_().m_188501_() * 0.4F + 0.8F));

        currentPearl = new ThrownEnderpearl(level, mob);
        currentPearl.m_6034_(mob.m_20299_(1.0F).f_82479_, mob.m_20299_(1.0F).f_82480_, mob.m_20299_(1.0F).f_82481_);
        currentPearl.m_37446_(stack);

        Vec3 eye = mob.m_20299_(1.0F);
        double dx = target.m_20185_() - eye.f_82479_;
        double dy = target.m_20299_(1.0F).f_82480_ - eye.f_82480_;
        double dz = target.m_20189_() - eye.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Pitch comes from dy over the horizontal distance and yaw from dz and dx. Each goes
        // through Mth.m_14136_, is scaled and wrapped by Mth.m_14177_, and yaw is then shifted by
        // -90.
        float pitch = Mth.m_14177_((float) -(Mth.m_14136_(dy, horizontal) * 57.2957763671875));
        float yaw = Mth.m_14177_((float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F);

        // The pitch is offset by 3 plus the eye-height difference, e.g. dy = 2 gives pitch - 5.
        currentPearl.m_37251_(mob, pitch - 3.0F - (float) dy, yaw, 0.0F, 1.5F, 3.0F);
        level.m_7967_(currentPearl);

        // One item is removed only after the pearl entity is added. The 100 cooldown then drains
        // through m_6114_ polls.
        stack.m_41774_(1);
        setCooldown(mob, 100);
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        // Only the reference is cleared; a pearl still in flight stays in the world.
        currentPearl = null;
    }
}
