/*
 * Turns server-side sounds, block breaking and placing, item use and player footsteps into noise
 * events that nearby zombies may hear. Each handler returns early on the level flag it checks,
 * picks an intensity coefficient for the event, and passes the event position to
 * alertNearbyZombies. That method scales each zombie's own Attributes.f_22277_ value by the
 * coefficient to get a hearing radius, and notifies SensoryTrackerBehavior for every zombie inside
 * that radius. The handlers keep no state between calls; repeated events are throttled only by the
 * player's f_19797_ counter taken modulo a fixed period.
 */
package com.solsanor.event;

import com.solsanor.level.goal.brains.SensoryTrackerBehavior;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solsanor")
public class SensoryEventTracker {

    /**
     * Half-width of the cube searched around a sound. A hearing radius larger than this is in
     * effect capped, because zombies outside the cube are never checked.
     */
    private static final double MAX_POSSIBLE_RANGE = 128.0;

    @SubscribeEvent
    public static void onSoundPlay(PlayLevelSoundEvent.AtPosition event) {
        if (event.getLevel().m_5776_() || event.getSound() == null) return;

        Level level = event.getLevel();
        SoundEvent sound = event.getSound().get();
        BlockPos blockPos = BlockPos.m_274446_(event.getPosition());

        // Sounds not matched by the chain below keep 0.0 and are ignored. The first matching
        // branch wins, so each constant yields exactly one coefficient.
        double intensityCoefficient = 0.0;

        if (sound == SoundEvents.f_11913_) {
            intensityCoefficient = 2.0;
        } else if (sound == SoundEvents.f_11983_ || sound == SoundEvents.f_11668_) {
            intensityCoefficient = 1.2;
        } else if (sound == SoundEvents.f_12442_ || sound == SoundEvents.f_144108_ || sound == SoundEvents.f_12630_) {
            intensityCoefficient = 1.0;
        } else if (sound == SoundEvents.f_12627_ || sound == SoundEvents.f_12626_) {
            intensityCoefficient = 0.6;
        } else if (sound == SoundEvents.f_11749_ || sound == SoundEvents.f_11747_) {
            intensityCoefficient = 0.35;
        }

        if (intensityCoefficient > 0.0) {
            alertNearbyZombies(level, blockPos, intensityCoefficient);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_()) return;

        // Base coefficient for any broken block; blocks in tag f_144274_ make half as much noise.
        double intensityCoefficient = 1.0;
        if (event.getState().m_204336_(BlockTags.f_144274_)) {
            intensityCoefficient = 0.5;
        }

        alertNearbyZombies((Level) event.getLevel(), event.getPos(), intensityCoefficient);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by entities that are not players never alert zombies.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Player)) return;

        // Placed blocks in tag f_13089_ drop from 0.7 to 0.05. With an attribute value of 40, for
        // example, the hearing radius falls from 28 blocks to 2 blocks.
        double intensityCoefficient = 0.7;
        if (event.getPlacedBlock().m_204336_(BlockTags.f_13089_)) {
            intensityCoefficient = 0.05;
        }

        alertNearbyZombies((Level) event.getLevel(), event.getPos(), intensityCoefficient);
    }

    @SubscribeEvent
    public static void onPlayerEating(LivingEntityUseItemEvent.Tick event) {
        if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof Player player)) return;

        // This event fires every tick while an item is in use, so this gate limits alerts to one
        // in ten ticks of f_19797_.
        if (player.f_19797_ % 10 != 0) return;

        if (player.m_6117_() && player.m_21211_().m_41720_().m_41472_()) {
            alertNearbyZombies(player.m_9236_(), player.m_20183_(), 0.4);
        }
    }

    @SubscribeEvent
    public static void onPlayerMovementStep(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        Player player = event.player;

        if (player.m_7500_() || player.m_5833_() || player.m_20159_() || !player.m_20096_()) {
            return;
        }

        // Squared horizontal distance moved since the previous tick's position, ignoring vertical
        // motion and taking no square root. The 0.002 threshold therefore corresponds to about
        // 0.045 blocks per tick.
        double deltaXZ = (player.m_20185_() - player.f_19854_) * (player.m_20185_() - player.f_19854_) + (player.m_20189_() - player.f_19856_) * (player.m_20189_() - player.f_19856_);
        boolean isMoving = deltaXZ > 0.002;

        if (isMoving) {
            double intensityCoefficient = 0.0;

            // Noise per period: the m_20142_ branch alerts every 4th tick at 0.55, the plain
            // branch every 12th tick at 0.30, and the m_6144_ branch never.
            if (player.m_20142_()) {
                if (player.f_19797_ % 4 == 0) {
                    intensityCoefficient = 0.55;
                }
            } else if (!player.m_6144_()) {
                if (player.f_19797_ % 12 == 0) {
                    intensityCoefficient = 0.30;
                }
            } else {
                intensityCoefficient = 0.0;
            }

            if (intensityCoefficient > 0.0) {
                BlockPos playerPos = player.m_20183_();
                Level level = player.m_9236_();
                BlockState blockState = level.m_8055_(playerPos);
                BlockState belowState = level.m_8055_(playerPos.m_7495_());

                // Checking both the block at the player's position and the one below catches the
                // tagged block whether the position lands inside it or above it. A match cuts the
                // coefficient tenfold, for example from 0.55 to 0.055.
                if (blockState.m_204336_(BlockTags.f_215838_) || blockState.m_204336_(BlockTags.f_13089_)
                        || belowState.m_204336_(BlockTags.f_215838_) || belowState.m_204336_(BlockTags.f_13089_)) {
                    intensityCoefficient *= 0.1;
                }

                alertNearbyZombies(level, playerPos, intensityCoefficient);
            }
        }
    }

    private static void alertNearbyZombies(Level level, BlockPos sourcePos, double intensityCoefficient) {
        AABB searchBox = new AABB(sourcePos).m_82400_(MAX_POSSIBLE_RANGE);
        List<Zombie> nearbyZombies = level.m_45976_(Zombie.class, searchBox);

        for (Zombie zombie : nearbyZombies) {
            // Zombies whose m_5448_() is non-null and passes m_6084_() are skipped, so a new sound
            // never pulls them away from that target.
            if (zombie.m_5448_() != null && zombie.m_5448_().m_6084_()) {
                continue;
            }

            double zombieFollowRange = zombie.m_21133_(Attributes.f_22277_);
            // Each zombie hears as far as its own attribute value times the coefficient. With a
            // value of 35 and a coefficient of 0.55, the radius is 19.25 blocks.
            double personalHearRange = zombieFollowRange * intensityCoefficient;
            double distSqr = zombie.m_20183_().m_123331_(sourcePos);

            // Both sides are squared to avoid a root. 19.25 squared is about 370.6, so a zombie 18
            // blocks away (324) is notified and one 20 blocks away (400) is not.
            if (distSqr <= (personalHearRange * personalHearRange)) {
                SensoryTrackerBehavior.onReceiveSound(zombie, sourcePos, personalHearRange);
            }
        }
    }
}
