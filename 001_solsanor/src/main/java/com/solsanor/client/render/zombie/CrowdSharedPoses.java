/*
 * Lets plain zombies that animate alike within one frame share a single limb pose. Poses are keyed
 * by quantised walk phase, swing amount and aggression. save copies seven model parts' values into
 * a per-model slot. restore copies them back only if that slot was written since the last
 * beginFrame, then reapplies the zombie's own head yaw and pitch. Both calls first pass eligible,
 * and all state is static and unsynchronised.
 */
package com.solsanor.client.render.zombie;

import com.solsanor.client.render.entity.render.EndZombie;
import com.solsanor.client.render.entity.render.ZombieCrowdRender;
import com.solsanor.config.ConfigData;

import java.util.IdentityHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;

public final class CrowdSharedPoses {

    /**
     * 32 phase buckets fill key bits 5-9 and 16 intensity buckets fill bits 1-4, so changing
     * either count breaks key's bit layout.
     */
    private static final int PHASE_BUCKETS = 32;
    private static final int INTENSITY_BUCKETS = 16;

    private static final class Pose {
        /**
         * Seven parts of nine floats each, so part i occupies indices i*9 to i*9+8.
         */
        final float[] values = new float[63];
        long frame = -1L;
    }

    private static final class Cache {
        /**
         * One slot for each possible key (1024 in all), filled lazily by savePose.
         */
        final Pose[] poses = new Pose[PHASE_BUCKETS * INTENSITY_BUCKETS * 2];
        final boolean supported;

        Cache(HumanoidModel<?> model) {
            boolean valid = true;
            // supported is true only if all seven parts are exactly ModelPart, hold one entry in
            // f_104212_ and yield exactly one element from m_171331_; limit(2) stops the stream
            // once a second element appears.
            for (int i = 0; i < 7; i++) {
                ModelPart p = part(model, i);
                if (p.getClass() != ModelPart.class
                        || p.f_104212_.size() != 1
                        || p.m_171331_().limit(2).count() != 1)
                    valid = false;
            }
            supported = valid;
        }
    }

    /**
     * Keyed by model identity rather than equals, and eligible caps it at four models.
     */
    private static final IdentityHashMap<HumanoidModel<?>, Cache> CACHES = new IdentityHashMap<>();
    private static long frame;
    private static long hits, misses;

    /**
     * Must run once per frame before any save or restore, or poses saved in the previous frame
     * would still match and be restored.
     */
    public static void beginFrame() {
        frame++;
        hits = misses = 0L;
    }

    public static void clear() {
        CACHES.clear();
    }

    public static String diagnostics() {
        return "sharedPoseHits=" + hits + ", misses=" + misses;
    }

    // Packs walk phase (5 bits), swing intensity (4 bits) and aggression (1 bit) into a pose slot index.
    public static int key(float walkPos, float amount, boolean aggressive) {
        // Example: walkPos 3.0 gives 3*0.6662/(2π)*32 ≈ 10.18, so phase 10; amount 0.5 gives
        // intensity 8; aggressive adds 1, so the key is 320|16|1 = 337. floorMod keeps negative
        // phases within 0-31.
        int phase = Math.floorMod((int) Math.floor(walkPos
                * 0.6662 / (Math.PI * 2) * PHASE_BUCKETS), PHASE_BUCKETS);
        int intensity = Math.max(0, Math.min(INTENSITY_BUCKETS - 1, (int) (amount * INTENSITY_BUCKETS)));
        return phase << 5 | intensity << 1 | (aggressive ? 1 : 0);
    }

    /**
     * Rejects the zombie unless shared poses are enabled, it is exactly Zombie at squared distance
     * 16 or more, its model and renderer are among the accepted classes, both hands are empty, any
     * head item is an ArmorItem, and every listed state flag is clear.
     */
    private static boolean eligible(HumanoidModel<?> model, Zombie z) {
        if (ConfigData.ScreenConfigData == null
                || !ConfigData.ScreenConfigData.zombieSharedPoses
                || !ZombieCrowdRender.enabled()
                || z.getClass() != Zombie.class
                || z.m_6162_()
                || z.f_20916_ > 0
                || z.f_20919_ > 0
                || z.f_20911_
                || z.m_6117_()
                || z.m_20159_()
                || z.m_6069_()
                || z.m_21255_()
                || z.m_6147_()
                || z.m_5803_()
                || z.m_21209_()
                || model.f_102817_
                || model.f_102609_
                || model.f_102610_
                || model.f_102608_ != 0
                || model.f_102818_ != 0
                || model.f_102815_ != HumanoidModel.ArmPose.EMPTY
                || model.f_102816_ != HumanoidModel.ArmPose.EMPTY
                || !z.m_21205_().m_41619_()
                || !z.m_21206_().m_41619_()
                || z.getPersistentData().m_128471_("bypassCrowdScale")
                || z.m_19880_().contains("bypassCrowdScale")
                || (!z.m_6844_(EquipmentSlot.HEAD).m_41619_()
                && !(z.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof ArmorItem))
                || Minecraft.m_91087_().f_91076_ == z
                || ZombieCrowdRender.distanceSquared(z) < 16.0
                || (model.getClass() != ZombieModel.class
                && model.getClass() != EndZombie.class)
                || (Minecraft.m_91087_().m_91290_().m_114382_(z).getClass()
                != ZombieRenderer.class
                && Minecraft.m_91087_().m_91290_().m_114382_(z).getClass()
                != com.solsanor.client.render.entity.render.ZombieRenderer.class)
                || (!CACHES.containsKey(model) && CACHES.size() >= 4)
                || !CACHES.computeIfAbsent(model, Cache::new).supported
                ) {
            // The last two tests create a Cache for a new model only while fewer than four exist,
            // so each model's support check runs once.
            return false;
        }

        for (int i = 0; i < 7; i++) {
            ModelPart p = part(model, i);
            if (!p.f_104207_ || p.f_233556_) {
                return false;
            }
        }

        return true;
    }

    public static boolean restore(HumanoidModel<?> model, Zombie z,
                                  float walkPos, float amount, float yaw, float pitch) {
        // An ineligible zombie counts as neither a hit nor a miss.
        if (!eligible(model, z)) {
            return false;
        }
        // save must build the same key from m_5912_ for the lookup to match.
        if (!restorePose(model, key(walkPos, amount, z.m_5912_()), yaw, pitch)) {
            misses++;
            return false;
        }
        hits++;
        return true;
    }

    public static void save(HumanoidModel<?> model, Zombie z,
                            float walkPos, float amount) {
        // Overwrites any pose already saved this frame under the key, so the last eligible zombie
        // for each key wins.
        if (eligible(model, z)) {
            savePose(model, key(walkPos, amount, z.m_5912_()));
        }
    }

    static void savePose(HumanoidModel<?> model, int key) {
        // Unlike eligible, this skips the four-model cap and the supported check.
        Cache cache = CACHES.computeIfAbsent(model, Cache::new);
        Pose pose = cache.poses[key];
        if (pose == null) {
            pose = new Pose();
            cache.poses[key] = pose;
        }
        for (int i = 0; i < 7; i++) {
            ModelPart p = part(model, i);
            int v = i * 9;
            pose.values[v] = p.f_104200_;
            pose.values[v + 1] = p.f_104201_;
            pose.values[v + 2] = p.f_104202_;
            pose.values[v + 3] = p.f_104203_;
            pose.values[v + 4] = p.f_104204_;
            pose.values[v + 5] = p.f_104205_;
            pose.values[v + 6] = p.f_233553_;
            pose.values[v + 7] = p.f_233554_;
            pose.values[v + 8] = p.f_233555_;
        }
        // The frame stamp lets restorePose accept this slot until the next beginFrame.
        pose.frame = frame;
    }

    static boolean restorePose(HumanoidModel<?> model, int key, float yaw, float pitch) {
        Cache cache = CACHES.get(model);
        Pose pose = cache == null ? null : cache.poses[key];
        // Only poses saved during the current frame are reused.
        if (pose == null || pose.frame != frame) {
            return false;
        }
        for (int i = 0; i < 7; i++) {
            ModelPart p = part(model, i);
            int v = i * 9;
            p.f_104200_ = pose.values[v];
            p.f_104201_ = pose.values[v + 1];
            p.f_104202_ = pose.values[v + 2];
            p.f_104203_ = pose.values[v + 3];
            p.f_104204_ = pose.values[v + 4];
            p.f_104205_ = pose.values[v + 5];
            p.f_233553_ = pose.values[v + 6];
            p.f_233554_ = pose.values[v + 7];
            p.f_233555_ = pose.values[v + 8];
        }
        // The head angles come from this zombie rather than the shared pose and are converted from
        // degrees by π/180.
        model.f_102808_.f_104204_ = yaw * 0.017453292f;
        model.f_102808_.f_104203_ = pitch * 0.017453292f;
        // m_104315_ is called with the head only after both head angles are written.
        model.f_102809_.m_104315_(model.f_102808_);
        return true;
    }

    /**
     * Indices 0-6 select the seven parts used by save, restore and the checks, and any index above
     * 5 returns f_102814_.
     */
    private static ModelPart part(HumanoidModel<?> model, int i) {
        return switch (i) {
            case 0 -> model.f_102808_;
            case 1 -> model.f_102809_;
            case 2 -> model.f_102810_;
            case 3 -> model.f_102811_;
            case 4 -> model.f_102812_;
            case 5 -> model.f_102813_;
            default -> model.f_102814_;
        };
    }
}
