/*
 * Keeps the client-side cost of large zombie crowds down in three ways: it limits shadows per
 * frame, reuses cached model poses for distant zombies, and chooses when a held gun is drawn in
 * full. Every caller shares the same static state. beginFrame must run once per frame; it zeroes
 * the shadow counter and clears all caches when the client level object changes. restore is tried
 * before the vanilla animation and save after it, so a cached pose is reused only while its
 * recorded inputs still match. The begin and end animation calls hold a single current zombie and
 * gun-pose flag, so only one animation scope exists at a time.
 */
package com.solsanor.client.render.entity.render;

import com.solsanor.client.render.ClientVisualPolicy;
import com.solsanor.config.ConfigData;
import com.solsanor.utils.IMobSizeMutable;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.HuskRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Client-side crowd guards for zombie rendering: shadow budget, animation LOD and gun detail.
 */
public final class ZombieCrowdRender {
    /**
     * Upper bound on cached poses; once it is reached, save stores no new zombies but still
     * refreshes the ones already cached.
     */
    private static final int MAX_POSES = 4096;
    /**
     * Keyed weakly by zombie so removed entities can be collected; beginFrame also clears the map
     * when the level changes.
     */
    private static final Map<Zombie, Pose> POSES = new WeakHashMap<>();
    /**
     * Caches the vanillaModel layout check per model instance, matched by identity through the
     * weak key.
     */
    private static final Map<Object, Boolean> MODEL_LAYOUTS = new WeakHashMap<>();
    /**
     * Last client level seen by beginFrame, compared by reference only.
     */
    private static Object levelIdentity;
    /**
     * Zombies that used a shadow slot this frame; allowShadow counts up and beginFrame zeroes it.
     */
    private static int shadows;
    /**
     * Zombie whose vanilla animation is running, with the gun-pose flag below; there is one shared
     * scope, so a second begin call overwrites the first.
     */
    private static Zombie animationEntity;
    private static boolean finalGunPose;

    private ZombieCrowdRender() {}

    /** Cached vanilla zombie pose together with the render inputs it was taken under. */
    private static final class Pose {
        /**
         * Seven model parts times nine floats each, laid out part by part: part 3 occupies indices
         * 27 to 35.
         */
        final float[] values = new float[7 * 9];
        final boolean[] visible = new boolean[7];
        final boolean[] skipDraw = new boolean[7];
        HumanoidModel.ArmPose leftArmPose;
        HumanoidModel.ArmPose rightArmPose;
        boolean crouching;
        boolean riding;
        boolean young;
        boolean aggressive;
        boolean leftHanded;
        /**
         * Inputs recorded by save. restore compares the model and item references by identity, so
         * a new stack object invalidates the pose even when it equals the old one.
         */
        Object model;
        long tick;
        Object mainHand;
        Object offHand;
        Object headItem;
    }

    /**
     * Maps slots 0 to 6 onto seven model parts; any index above 5 yields the last part, so the
     * Pose arrays and both copy loops must stay at seven.
     */
    private static ModelPart part(HumanoidModel<?> model, int index) {
        return switch (index) {
            case 0 -> model.f_102808_;
            case 1 -> model.f_102809_;
            case 2 -> model.f_102810_;
            case 3 -> model.f_102811_;
            case 4 -> model.f_102812_;
            case 5 -> model.f_102813_;
            default -> model.f_102814_;
        };
    }

    /** Crowd guards are on unless the zombie rendering optimization is turned off. */
    public static boolean enabled() {
        // A null config counts as enabled, so the guards apply before the config has loaded.
        return ConfigData.ScreenConfigData == null || ConfigData.ScreenConfigData.optimizeZombieRendering;
    }

    /** Clears all caches and per-frame state. */
    public static void reset() {
        POSES.clear();
        MODEL_LAYOUTS.clear();
        shadows = 0;
        animationEntity = null;
        finalGunPose = false;
        levelIdentity = null;
    }

    /** Per-frame shadow budget reset that also retires caches from the previous world. */
    public static void beginFrame() {
        Object currentLevel = Minecraft.m_91087_().f_91073_;
        // A new or null level object makes every cached pose and layout stale, so all state is
        // dropped before the new level is remembered.
        if (currentLevel != levelIdentity) {
            reset();
            levelIdentity = currentLevel;
        }
        shadows = 0;
    }

    /** Custom entity scale, falling back to 1 when unset or invalid. */
    public static float scale(Entity entity) {
        float source = entity instanceof IMobSizeMutable mobSize ? mobSize.solsanor$getCustomScale() : 1.0F;
        // NaN, infinities, zero and negative values all fall back to 1, so callers never divide by
        // zero or scale by a negative factor.
        return Float.isFinite(source) && source > 0.0F ? source : 1.0F;
    }

    /** Returns render distance squared, divided by the squared scale of enlarged entities. */
    public static double distanceSquared(Entity entity) {
        // Scales below 1 are raised to 1, so only enlarged zombies seem closer than they are. At
        // scale 2 and a squared distance of 10000 the result is 2500, as if the zombie were 50
        // blocks away.
        double scale = Math.max(1.0F, scale(entity));
        return Minecraft.m_91087_().m_91290_().m_114471_(entity) / (scale * scale);
    }

    /** True for the crosshair entity, the camera entity, anything within 24 blocks or near the view direction. */
    public static boolean focused(Entity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The crosshair target and the camera entity count as focused at any distance.
        if (minecraft.f_91076_ == entity || entity == minecraft.m_91288_()) return true;
        Camera camera = minecraft.f_91063_.m_109153_();
        AABB bounds = entity.m_20191_();
        Vec3 eye = camera.m_90583_();
        // Offset from the camera position to the centre of the entity's bounding box.
        double x = (bounds.f_82288_ + bounds.f_82291_) * 0.5 - eye.f_82479_;
        double y = (bounds.f_82289_ + bounds.f_82292_) * 0.5 - eye.f_82480_;
        double z = (bounds.f_82290_ + bounds.f_82293_) * 0.5 - eye.f_82481_;
        double squared = x * x + y * y + z * z;
        // Within 24 blocks (576 squared) the entity counts as focused whatever the view direction.
        if (squared < 24.0 * 24.0) return true;
        Vector3f look = camera.m_253058_();
        double forward = x * look.x() + y * look.y() + z * look.z();
        // Compares the squared projection on the look vector with 0.985 squared. For a unit look
        // vector this keeps only entities within about 10 degrees of the view direction; forward >
        // 0 drops entities behind the camera, whose square would also pass.
        return forward > 0.0 && forward * forward > 0.970225 * squared;
    }

    /** Decides whether a held gun is drawn in full detail at the zombie's distance. */
    public static boolean detailedGun(Entity entity) {
        if (!enabled() || focused(entity)) return true;
        // The configured distance is clamped to 32 to 192 and defaults to 64 without a config; a
        // setting of 300 becomes 192 and is compared against 36864.
        int maxDistance = ConfigData.ScreenConfigData == null
                ? 64
                : Math.max(32, Math.min(192, ConfigData.ScreenConfigData.zombieDetailDistance));
        return distanceSquared(entity) <= maxDistance * maxDistance;
    }

    /**
     * Applies the per-frame shadow budget to zombies; nearby and viewed zombies do not count against it.
     */
    public static boolean allowShadow(Entity entity) {
        // Non-zombies, and any entity while the guards are off, always get a shadow and use no
        // budget.
        if (!(entity instanceof Zombie) || !enabled()) return true;
        double squared = distanceSquared(entity);
        boolean viewed = Minecraft.m_91087_().f_91076_ == entity;
        boolean allowed = ClientVisualPolicy.allowShadow(squared, viewed, shadows);
        // Only granted shadows at a squared distance of 36 or more that are not the crosshair
        // target consume budget, so zombies within 6 blocks never use it up.
        if (allowed && squared >= 36.0 && !viewed) shadows++;
        return allowed;
    }

    /**
     * Whether the model and its renderer are the vanilla zombie ones, with one cube and no children
     * in each part; the layout result is cached per model.
     */
    public static boolean vanillaModel(Object model, Zombie entity) {
        // Requires an exact class match, so subclasses of the zombie model are excluded. The
        // renderer check runs on every call; only the part layout is cached.
        if (model.getClass() != ZombieModel.class) return false;
        Class<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity).getClass();
        if (renderer != net.minecraft.client.renderer.entity.ZombieRenderer.class
                && renderer != HuskRenderer.class) return false;
        Boolean cached = MODEL_LAYOUTS.get(model);
        if (cached != null) return cached;
        boolean standard = true;
        // Stops at the first part that fails. limit(2) counts at most two stream elements, so a
        // part qualifies only when its stream holds exactly one.
        for (int i = 0; i < 7 && standard; i++) {
            ModelPart part = part(((HumanoidModel<?>) model), i);
            standard = part.f_104212_.size() == 1 && part.m_171331_().limit(2L).count() == 1L;
        }
        MODEL_LAYOUTS.put(model, standard);
        return standard;
    }

    /** Marks the zombie whose vanilla animation setup is running. */
    public static void beginVanillaAnimation(Zombie entity) {
        // Pair with endVanillaAnimation; a new begin also clears any gun-pose flag left over from
        // an earlier scope.
        animationEntity = entity;
        finalGunPose = false;
    }

    /** Marks that the final gun pose is being applied. */
    public static void beginFinalGunPose() {
        finalGunPose = true;
    }

    public static boolean isFinalGunPose() {
        return finalGunPose;
    }

    /** Closes the vanilla animation scope. */
    public static void endVanillaAnimation() {
        animationEntity = null;
        finalGunPose = false;
    }

    public static boolean inVanillaAnimation(Entity entity) {
        return animationEntity == entity;
    }

    /**
     * Returns how often the pose is recomputed; 1 means every frame, which is also the result when
     * the guard or the distant-animation setting is off. If any of the listed entity or model
     * states holds, the zombie counts as animating. That flag goes to the policy together with the
     * distance, the focus result and the vanilla-layout result.
     */
    private static int period(HumanoidModel<?> model, Zombie entity) {
        boolean configured = ConfigData.ScreenConfigData == null
                || ConfigData.ScreenConfigData.zombieDistantAnimation;
        if (!enabled() || !configured) return 1;
        boolean animating = entity.f_20916_ > 0
                || entity.f_20919_ > 0
                || entity.f_20911_
                || entity.m_6117_()
                || entity.m_20159_()
                || entity.m_6069_()
                || entity.m_6067_()
                || entity.m_21255_()
                || entity.m_6147_()
                || entity.m_5803_()
                || entity.m_21209_()
                || model.f_102608_ > 0.0F
                || model.f_102818_ > 0.0F;
        return ClientVisualPolicy.animationPeriod(
                distanceSquared(entity), focused(entity), animating, vanillaModel(model, entity));
    }

    /** Restores a cached pose while it is still current and its render inputs are unchanged. */
    public static boolean restore(HumanoidModel<?> model, Zombie entity) {
        // A period of 1 drops any cached pose so that a later change of period cannot restore a
        // stale one.
        int period = period(model, entity);
        if (period == 1) {
            POSES.remove(entity);
            return false;
        }
        Pose pose = POSES.get(entity);
        long now = entity.m_9236_().m_46467_();
        // Any mismatch returns false without touching the model; the stale entry stays until the
        // next save overwrites it.
        if (pose == null
                || pose.model != model
                || ClientVisualPolicy.poseRefreshDue(now, pose.tick, entity.m_19879_(), period)
                || pose.mainHand != entity.m_21205_()
                || pose.offHand != entity.m_21206_()
                || pose.headItem != entity.m_6844_(EquipmentSlot.HEAD)
                || pose.leftArmPose != model.f_102815_
                || pose.rightArmPose != model.f_102816_
                || pose.crouching != model.f_102817_
                || pose.riding != model.f_102609_
                || pose.young != model.f_102610_
                || pose.aggressive != entity.m_5912_()
                || pose.leftHanded != entity.m_21526_()) {
            return false;
        }
        // Writes the nine floats and two flags back into each part in the same order save read
        // them, so the two loops must change together.
        for (int slot = 0; slot < 7; slot++) {
            ModelPart part = part(model, slot);
            int o = slot * 9;
            part.f_104200_ = pose.values[o]; part.f_104201_ = pose.values[o + 1]; part.f_104202_ = pose.values[o + 2];
            part.f_104203_ = pose.values[o + 3]; part.f_104204_ = pose.values[o + 4]; part.f_104205_ = pose.values[o + 5];
            part.f_233553_ = pose.values[o + 6]; part.f_233554_ = pose.values[o + 7]; part.f_233555_ = pose.values[o + 8];
            part.f_104207_ = pose.visible[slot];
            part.f_233556_ = pose.skipDraw[slot];
        }
        return true;
    }

    /** Caches the model's current pose and render inputs for the zombie. */
    public static void save(HumanoidModel<?> model, Zombie entity) {
        // Uses the same period check as restore, so zombies animated every frame hold no cache
        // entry.
        if (period(model, entity) == 1) return;
        Pose pose = POSES.get(entity);
        if (pose == null) {
            // When the cap is hit, a new zombie is not cached, and restore keeps returning false
            // for it.
            if (POSES.size() >= MAX_POSES) return;
            pose = new Pose();
            POSES.put(entity, pose);
        }
        pose.model = model;
        pose.tick = entity.m_9236_().m_46467_();
        pose.mainHand = entity.m_21205_();
        pose.offHand = entity.m_21206_();
        pose.headItem = entity.m_6844_(EquipmentSlot.HEAD);
        pose.leftArmPose = model.f_102815_;
        pose.rightArmPose = model.f_102816_;
        pose.crouching = model.f_102817_;
        pose.riding = model.f_102609_;
        pose.young = model.f_102610_;
        pose.aggressive = entity.m_5912_();
        pose.leftHanded = entity.m_21526_();
        for (int slot = 0; slot < 7; slot++) {
            ModelPart part = part(model, slot);
            int o = slot * 9;
            pose.values[o] = part.f_104200_; pose.values[o + 1] = part.f_104201_; pose.values[o + 2] = part.f_104202_;
            pose.values[o + 3] = part.f_104203_; pose.values[o + 4] = part.f_104204_; pose.values[o + 5] = part.f_104205_;
            pose.values[o + 6] = part.f_233553_; pose.values[o + 7] = part.f_233554_; pose.values[o + 8] = part.f_233555_;
            pose.visible[slot] = part.f_104207_;
            pose.skipDraw[slot] = part.f_233556_;
        }
    }

    /** Drops the cached pose of a zombie. */
    public static void forget(Entity entity) {
        // Non-zombie entities are ignored because only zombies are cached.
        if (entity instanceof Zombie zombie) POSES.remove(zombie);
    }
}
