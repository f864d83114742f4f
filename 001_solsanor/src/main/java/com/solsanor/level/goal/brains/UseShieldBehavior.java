/*
 * Decides when a mob raises its off-hand shield and leaves the guard itself to ShieldCombatHelper.
 * The start check has two routes. If the mob was hurt within 40 ticks by an allowed attacker, it
 * retargets onto that attacker and, when eligible, snaps its facing toward it. Otherwise the
 * current target must be within the configured distance and meet one of three tests: within 3
 * blocks and passing m_21574_, using a listed item, or owning a projectile heading at the mob.
 * m_6735_ and m_6732_ begin and end the guard under this instance's ownership. The run continues
 * only while the mob stays eligible and this instance still owns the guard.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.goal.ShieldCombatHelper;
import com.solsanor.utils.ModUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/*
 * Raises the off-hand shield when the mob was just hurt, its target is close or using a threatening item,
 * or a projectile from the target is heading toward it.
 */
public class UseShieldBehavior extends Behavior<Mob> {

    /**
     * This key holds the game time before which projectile scans are skipped.
     */
    private static final String NEXT_PROJECTILE_SCAN = ModUtils.KeyWraps("shield_next_projectile_scan");

    private final Set<Item> threateningItems = new HashSet<>();
    /**
     * The distance is stored squared to compare with squared distances; a distance of 10 is stored
     * as 100.
     */
    private final double distanceSqr;

    public UseShieldBehavior(double distance, List<String> useItemList) {
        super(Map.of(MemoryModuleType.f_26372_, MemoryStatus.VALUE_PRESENT), 10);

        distanceSqr = distance * distance;

        // Ids that ModUtils.getItem cannot resolve are dropped, so the set may hold fewer items
        // than the list.
        for (String id : useItemList) {
            Item item = ModUtils.getItem(id);
            if (item != null) threateningItems.add(item);
        }
    }

    /**
     * Used by both the start and continue checks. It needs a valid target, Items.f_42740_ in the
     * off hand, no gun or vanilla ranged weapon in the main hand, no gear switch and no other
     * active driver.
     */
    private boolean eligible(Mob mob) {
        return RangedCombatHelper.hasValidTarget(mob)
                && mob.m_21206_().m_150930_(Items.f_42740_)
                && !RangedCombatHelper.isHoldingGun(mob)
                && !RangedCombatHelper.isVanillaRanged(mob.m_21205_())
                && !EquipmentActionLock.isSwitching(mob)
                && !ActionArbiter.hasActiveDriver(mob);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        LivingEntity attacker = mob.m_21188_();

        if (attacker != null && attacker != mob && attacker.m_6084_() && attacker.m_9236_() == mob.m_9236_() && mob.f_19797_ - mob.m_21213_() <= 40
                && (!(attacker instanceof Player player) || !player.m_7500_() && !player.m_5833_())) {
            
            // The mob retargets onto its attacker before the eligibility test, so even a mob that
            // cannot block turns on whoever hurt it.
            mob.m_6710_(attacker);

            if (!eligible(mob) || mob.m_6117_() || !ShieldCombatHelper.canDefend(mob)) return false;

            double dx = attacker.m_20185_() - mob.m_20185_();
            double dz = attacker.m_20189_() - mob.m_20189_();
            // The three rotation setters all get the same yaw, so the mob faces the attacker at
            // once before m_21563_ locks on with 180 limits.
            float yaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232) - 90.0F;
            mob.m_146922_(yaw);
            mob.m_5616_(yaw);
            mob.m_5618_(yaw);
            mob.m_21563_().m_24960_(attacker, 180.0F, 180.0F);

            return true;
        }

        if (!eligible(mob) || mob.m_6117_() || !ShieldCombatHelper.canDefend(mob)) return false;

        LivingEntity target = mob.m_5448_();
        
        double distance = mob.m_20280_(target);
        
        if (distance > distanceSqr) {
            return false;
        }

        // Within 3 blocks (squared 9) and passing the m_21574_ check, the shield goes up without
        // any further test.
        if (distance <= 3.0 * 3.0 && mob.m_21574_().m_148306_(target)) {
            return true;
        }

        if (target.m_6117_() && threateningItems.contains(target.m_21211_().m_41720_())) {
            return true;
        }

        // Projectile scans are throttled to one per 8 ticks. A scan at time 100 stores 108, so at
        // 104 remaining is 4 and the check refuses, while at 108 remaining is 0 and a new scan
        // runs. A remaining above 8 also lets a scan through.
        long now = level.m_46467_();
        long remaining = mob.getPersistentData().m_128454_(NEXT_PROJECTILE_SCAN) - now;
        if (remaining > 0 && remaining <= 8) {
            return false;
        }
        
        mob.getPersistentData().m_128356_(NEXT_PROJECTILE_SCAN, now + 8);

        // A projectile counts when the target is its m_19749_, its squared speed exceeds 0.01, and
        // its unit velocity has a dot product above 0.85 with the unit vector from it to
        // m_146892_, which is within about 32 degrees.
        return !level.m_6443_(Projectile.class, mob.m_20191_().m_82400_(8.0),
                p -> p.m_19749_() == target && p.m_20184_().m_82556_() > 0.01
                && p.m_20184_().m_82541_().m_82526_(mob.m_146892_().m_82546_(p.m_20182_()).m_82541_()) > 0.85).isEmpty();
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        // Ownership passes to this instance, which m_6737_ and m_6725_ then test.
        ShieldCombatHelper.begin(mob, this);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        return eligible(mob) && ShieldCombatHelper.owns(mob, this);
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        if (ShieldCombatHelper.owns(mob, this) && mob.m_5448_() != null) {
            // While guarding, the mob keeps looking at the target with 30 limits, smaller than the
            // 180 used when snapping to an attacker.
            mob.m_21563_().m_24960_(mob.m_5448_(), 30.0F, 30.0F);
        }
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        // The guard is ended through the helper, with this instance as the owner.
        ShieldCombatHelper.end(mob, this);
    }
}
