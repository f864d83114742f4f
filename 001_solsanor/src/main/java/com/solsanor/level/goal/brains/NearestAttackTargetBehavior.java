/*
 * Picks an attack target for a brain-driven mob and stores it both as the mob's target (m_6710_)
 * and in memory f_26372_ with an expiry. The start check keeps a still-valid current target if it
 * can; otherwise it clears the target and searches in order: players passing canAcquireVisible,
 * then players within the xray radius whatever the line of sight, then the nearest non-player
 * matching the TargetRuleMatcher rules. Every stage filters candidates through the shared eligible
 * predicate. The continue check is fixed at false, so the start check does all the work.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.compat.zombieanimals.ZombieAnimalsCompat;
import com.solsanor.level.goal.ConstructionTargetRange;
import com.solsanor.utils.TargetRuleMatcher;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class NearestAttackTargetBehavior extends Behavior<Mob> {
    private final double followRangeConfig;
    private final double xrayRangeConfig;
    private final List<CommonBuild.TargetSelect> explicitAttackList;
    /**
     * When true, rules come from TargetRuleMatcher.configuredEntries() on each check; when false,
     * explicitAttackList is used, and a null list means no rules.
     */
    private final boolean liveConfiguration;

    /**
     * Expiry in ticks passed with the memory, so a target that is not re-stored lapses after 100
     * ticks.
     */
    private static final int TARGET_MEMORY_EXPIRY = 100;

    public NearestAttackTargetBehavior(double followRange, double xrayRange) {
        this(followRange, xrayRange, null, true);
    }

    public NearestAttackTargetBehavior(double followRange, double xrayRange, List<CommonBuild.TargetSelect> attackList) {
        this(followRange, xrayRange, attackList, false);
    }

    private NearestAttackTargetBehavior(double followRange,
                                       double xrayRange,
                                       List<CommonBuild.TargetSelect> attackList,
                                       boolean liveConfiguration) {
        // Only requires memory f_26372_ to be registered; 20 is the second Behavior constructor
        // argument.
        super(
            Map.of(MemoryModuleType.f_26372_, MemoryStatus.REGISTERED),
            20
        );

        this.followRangeConfig = followRange;
        this.xrayRangeConfig = xrayRange;
        this.explicitAttackList = attackList;
        this.liveConfiguration = liveConfiguration;
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {

        // Runs the search only on ticks where f_19797_ is divisible by 5; other calls leave the
        // target untouched.
        if (mob.f_19797_ % 5 != 0) return false;
        Collection<CommonBuild.TargetSelect> entries = this.liveConfiguration
            ? TargetRuleMatcher.configuredEntries()
            : this.explicitAttackList == null ? List.of() : this.explicitAttackList;
        List<TargetRuleMatcher.Rule> rules = TargetRuleMatcher.rulesFor(mob, entries);
        // Uses the mob's attribute f_22277_ when it exists; a missing attribute or a non-finite or
        // non-positive value falls back to the configured range floored at 0, so a config of -4
        // gives 0.
        double followRange = mob.m_21051_(Attributes.f_22277_) == null
            ? this.followRangeConfig
            : mob.m_21133_(Attributes.f_22277_);
        if (!Double.isFinite(followRange) || followRange <= 0) {
            followRange = Math.max(0.0D, this.followRangeConfig);
        }
        // Effectively final copy so the lambdas below can capture it.
        final double trackingRange = followRange;

        // Without a direct target, the remembered one is checked instead, so a target held only in
        // memory can still be kept.
        LivingEntity current = mob.m_5448_();
        if (current == null) {
            current = mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
        }
        
        // Players are kept without any rule; other entities must still match a rule. Keeping
        // refreshes the memory expiry and returns false, so no new search runs.
        if (eligible(mob, current) &&
            ConstructionTargetRange.contains(mob, current, trackingRange) &&
            (current instanceof Player || TargetRuleMatcher.matches(rules, current))) {
            setTargetMemory(mob, current);
            return false;
        } else {
            // Clears both places so a target that failed the checks cannot be read back from
            // memory.
            mob.m_6710_(null);
            mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
        }

        // Visible stage: a candidate must be eligible and pass canAcquireVisible within
        // trackingRange.
        TargetingConditions normal = TargetingConditions.m_148352_()
            .m_26883_(-1)
            .m_148355_()
            .m_26888_(candidate -> eligible(mob, candidate) &&
                ConstructionTargetRange.canAcquireVisible(mob, candidate, trackingRange));

        Player best = level.m_45949_(normal, mob, mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
        if (best != null) {
            setTargetMemory(mob, best);
            return true;
        }
        
        // The xray radius is the configured xray range capped by followRange and floored at 0;
        // follow 32 with xray 12 gives 12, follow 8 gives 8, and 0 skips this stage.
        double xray = Math.max(0.0D, Math.min(followRange, this.xrayRangeConfig));
        if (xray > 0) {
            // No visibility test here, only the radius passed to m_26883_ and eligibility.
            TargetingConditions xr = TargetingConditions.m_148352_()
                .m_26883_(xray)
                .m_148355_()
                .m_26888_(candidate -> eligible(mob, candidate));

            best = level.m_45949_(xr, mob, mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
            if (best != null) {
                setTargetMemory(mob, best);
                return true;
            }
        }

        LivingEntity fallbackTarget = null;
        double closestDistanceSqr = Double.POSITIVE_INFINITY;
        // With no rules this stage is skipped, so such mobs only ever target players.
        if (!rules.isEmpty()) {
            // The box is inflated by followRange horizontally and by verticalReach vertically;
            // contains then applies the exact range check to each entity.
            AABB searchRange = mob.m_20191_().m_82377_(
                followRange,
                ConstructionTargetRange.verticalReach(mob, followRange),
                followRange);
            for (LivingEntity candidate : level.m_6443_(
                LivingEntity.class,
                searchRange,
                entity -> eligible(mob, entity)
                    && !(entity instanceof Player)
                    && ConstructionTargetRange.contains(mob, entity, trackingRange)
                    && TargetRuleMatcher.matches(rules, entity))
            ) {
                // Keeps the smallest squared distance; on a tie the entity returned first stays.
                double distanceSqr = mob.m_20280_(candidate);
                if (distanceSqr < closestDistanceSqr) {
                    closestDistanceSqr = distanceSqr;
                    fallbackTarget = candidate;
                }
            }
        }

        if (fallbackTarget == null) return false;

        setTargetMemory(mob, fallbackTarget);
        return true;
    }

    /**
     * Shared filter for every stage: the target must be non-null, not the mob itself, m_6084_
     * true, in the same level, not a Zombie, not m_5833_, not a Player with m_7500_ true, not an
     * undead ally per ZombieAnimalsCompat, m_7307_ false in both directions, and have a different
     * m_20201_ from the mob.
     */
    public static boolean eligible(Mob mob, LivingEntity target) {
        return target != null
                && target != mob
                && target.m_6084_()
                && target.m_9236_() == mob.m_9236_()
                && !(target instanceof Zombie)
                && !target.m_5833_()
                && !(target instanceof Player player && player.m_7500_())
                && !ZombieAnimalsCompat.isUndeadAlly(target)
                && !mob.m_7307_(target)
                && !target.m_7307_(mob)
                && mob.m_20201_() != target.m_20201_();
    }


    /**
     * Always false, so the behavior ends right after starting; the chosen target persists through
     * the mob target and the memory.
     */
    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        return false;
    }

    /**
     * Writes both the mob target and the expiring memory, so the fallback read in the start check
     * finds the same entity.
     */
    private void setTargetMemory(Mob mob, LivingEntity target) {
        mob.m_6710_(target);
        mob.m_6274_().m_21882_(MemoryModuleType.f_26372_, target, TARGET_MEMORY_EXPIRY);
    }
}
