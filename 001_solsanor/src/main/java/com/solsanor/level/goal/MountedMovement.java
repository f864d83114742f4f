/*
 * Governs a Zombie whose root, meaning the entity from m_20201_ when that is a Mob, is a
 * FlyingEntity; active is the gate that every other method checks first. permitsBehavior filters
 * named behaviors while mounted. prepare halts the mob's own navigator and move control, then
 * calls shareTarget, which borrows a valid target from the root or another passenger. tick paths
 * the root toward the target at most once per 10 ticks and swings a melee attack at most once per
 * 20 ticks, keeping both next-allowed ticks in the mob's persistent data.
 */
package com.solsanor.level.goal;

import com.solsanor.level.goal.brains.StageGatedBehavior;
import com.solsanor.level.register.entity.FlyingEntity;
import com.solsanor.mixin.IMobEntityMixin;
import com.solsanor.utils.ModUtils;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;

public final class MountedMovement {

	private static final String PATH_AT = ModUtils.KeyWraps("mounted_path_at");
	private static final String MELEE_AT = ModUtils.KeyWraps("mounted_melee_at");

	private MountedMovement() {}

	/**
	 * An unmounted mob, or one whose vehicle is not a Mob, is its own root, so other methods test
	 * mob == root to tell the root from a rider.
	 */
	public static Mob root(Mob mob) {
		Entity vehicle = mob.m_20201_();
		return vehicle instanceof Mob mount ? mount : mob;
	}

	public static boolean active(Mob mob) {
		return mob instanceof Zombie && root(mob) instanceof FlyingEntity;
	}

	/**
	 * Names not listed fall to false, so an active mob is barred from any new behavior until it is
	 * named here; FlyRidingBehavior needs m_20202_ to be a FlyingEntity, and SwimBehavior runs
	 * only for the root.
	 */
	public static boolean permitsBehavior(Mob mob, String behavior) {
		if (!active(mob)) {
			return true;
		}
		return switch (behavior) {
		case "RangedAttackBehavior", "TaczGunAttackBehavior", "UltimateDispenserAttackBehavior", "PotionThrowBehavior",
				"UsePearlsBehavior", "UseFishingBehavior", "UseShieldBehavior", "TacticalSwapBehavior",
				"EatGoldenAppleBehavior", "NearestAttackTargetBehavior" -> true;
		case "FlyRidingBehavior" -> mob.m_20202_() instanceof FlyingEntity;
		case "SwimBehavior" -> mob == root(mob);
		default -> false;
		};
	}

	/**
	 * Search order is the mob's own valid target (stop early), then the root's, then the first
	 * passenger of the root holding a valid target; if none has one, the mob's target is left as
	 * it was.
	 */
	public static void shareTarget(Mob mob) {
		if (!active(mob) || RangedCombatHelper.hasValidTarget(mob)) {
			return;
		}
		Mob root = root(mob);
		if (RangedCombatHelper.hasValidTarget(root)) {
			mob.m_6710_(root.m_5448_());
			return;
		}
		for (Entity passenger : root.m_146897_()) {
			if (passenger instanceof Mob rider && RangedCombatHelper.hasValidTarget(rider)) {
				mob.m_6710_(rider.m_5448_());
				return;
			}
		}
	}

	public static void prepare(Mob mob) {
		if (!active(mob)) {
			return;
		}
		// Aiming the move control at the mob's own position with speed 0 keeps the rider from
		// walking off on its own.
		if (mob.m_20159_() && mob instanceof IMobEntityMixin own) {
			own.getTrueNavigator().m_26573_();
			own.getTrueMoveControl().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0D);
			mob.m_7910_(0.0F);
		}
		shareTarget(mob);
	}

	public static void tick(Mob mob) {
		if (!active(mob)) {
			return;
		}
		Mob root = root(mob);
		LivingEntity target = mob.m_5448_();
		// Without a valid target only the root stops navigating; a rider just returns.
		if (!RangedCombatHelper.hasValidTarget(mob)) {
			if (mob == root) {
				root.m_21573_().m_26573_();
			}
			return;
		}
		if (mob == root && StageGatedBehavior.stage(null, null) && !mob.m_20072_() && !mob.m_20077_()) {
			long now = mob.m_9236_().m_46467_();
			// The next allowed tick is written 10 ahead before choosing to stop (already able to
			// engage or melee) or to path to the target at speed 1.0.
			if (now >= mob.getPersistentData().m_128454_(PATH_AT)) {
				mob.getPersistentData().m_128356_(PATH_AT, now + 10L);
				if (RangedCombatHelper.canEngageTarget(mob) || canMelee(mob, target)) {
					mob.m_21573_().m_26573_();
				} else {
					mob.m_21573_().m_5624_(target, 1.0D);
				}
			}
		}
		if (StageGatedBehavior.stage("sword", "sword_enable") && !mob.m_6117_()
				&& !EquipmentActionLock.isSwitching(mob) && !RangedCombatHelper.isActive(mob)
				&& !RangedCombatHelper.canEngageTarget(mob) && canMelee(mob, target)
				&& !ShieldCombatHelper.isDefending(mob)
				&& mob.m_9236_().m_46467_() >= mob.getPersistentData().m_128454_(MELEE_AT)) {
			// The cooldown is written before the swing, so the next swing waits 20 ticks whatever
			// m_7327_ does.
			mob.getPersistentData().m_128356_(MELEE_AT, mob.m_9236_().m_46467_() + 20L);
			mob.m_6674_(InteractionHand.MAIN_HAND);
			mob.m_7327_(target);
		}
	}

	/**
	 * The last two tests need the target's f_82292_ above the mob's m_20186_ and the target's
	 * m_20186_ below the mob's f_82292_, an overlap of the two vertical ranges.
	 */
	public static boolean canMelee(Mob mob, LivingEntity target) {
		return mob.m_217066_(target)
				&& mob.m_21574_().m_148306_(target)
				&& target.m_20191_().f_82292_ > mob.m_20186_()
				&& target.m_20186_() < mob.m_20191_().f_82292_;
	}
}
