/*
 * Draws a custom night sky in layers: a tinted dome, tinted vanilla stars, a field of red stars
 * joined by sparse constellation lines, meteors timed by MeteorClock, and a sun and moon cut off
 * at the horizon. render and renderLate both check shouldRender, then advance the shared star
 * state through updateSkyLifecycle, set blend and depth state, draw each enabled layer in a fixed
 * order and restore GL state in a finally block. The star, meteor and line collections are static,
 * so every instance shares them, while the instance fields only pick colours, meteor direction and
 * which layers draw. configureShaderContext pushes the tint and fog colours into the sky shader.
 */
package org.com.bunkercore.exaple;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.com.bunkercore.client.MeteorClock;
import org.com.bunkercore.client.ShaderISkyRender;
import org.com.bunkercore.event.ISkyShaderInstance;
import org.com.bunkercore.mixin.WorldRendererAccess;
import org.com.bunkercore.utils.ModConstants;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL20;

/**
 * 基于动态天穹的天空/天体渲染器。
 * <p>
 * 渲染天穹色调、原版星空、动态红色星星、星座连线、流星以及太阳月亮，
 * 各子层可独立开关。
 */
public class NormalSkyRenderer implements ShaderISkyRender {

    // ============================================================
    //  配置常量
    // ============================================================

    /** 太阳纹理路径 */
    private static final ResourceLocation SUN_LOCATION =
            ModConstants.getoldResourceLocation("textures/environment/sun.png");
    /** 月亮相位纹理路径 */
    private static final ResourceLocation MOON_LOCATION =
            ModConstants.getoldResourceLocation("textures/environment/moon_phases.png");

    /**
     * Sets the size of STARS and bounds every star loop. tryAddSparseLines compares each eligible
     * star against all others, so its cost grows with the square of this count: 1500 stars is
     * about 2.25 million distance checks in one full pass.
     */
    private static final int STAR_COUNT = 1500;
    /** 动态星系统：玩家周围的星点阵列 */
    private static final DynamicStar[] STARS = new DynamicStar[STAR_COUNT];
    /** 动态星系统：临时的星座连线缓存 */
    private static final List<ConstellationLine> CONSTELLATION_LINES = new ArrayList<>();
    /**
     * While false, STARS and METEORS still hold nulls. updateSkyLifecycle fills them on its first
     * call, and both render entry points call it before drawing anything.
     */
    private static boolean isInitialized = false;
    /**
     * Holds the game time at which stars were last aged. The initialisation branch returns without
     * writing it, so the first call after setup still sees a different time and ages every star
     * once.
     */
    private static long lastGameTime = -1;

    /** 动态流星系统：玩家周围的流星阵列 */
    private static final int METEOR_COUNT = 8;
    /**
     * The objects are created with random state, but renderMeteorsLikeSunMoon overwrites their
     * progress, speed, tail, delay, yaw and pitch from MeteorClock samples every frame before
     * reading them.
     */
    private static final DynamicMeteor[] METEORS = new DynamicMeteor[METEOR_COUNT];
    /**
     * Master switch read by shouldRender. Each per-layer flag below only takes effect while this
     * one is on.
     */
    private boolean enabled = true;
    private boolean skyDomeEnabled = true;
    private boolean vanillaStarsEnabled = true;
    private boolean customStarsEnabled = true;
    private boolean constellationsEnabled = true;
    private boolean meteorsEnabled = true;
    /**
     * Base yaw in degrees that every meteor shares. MeteorClock's per-meteor yaw offset is
     * multiplied by meteorSpread and then added to it.
     */
    private float meteorHeading = 28.0f;
    /**
     * Multiplies both the yaw and pitch offsets from MeteorClock, so 0 sends every meteor along
     * the same heading with zero pitch.
     */
    private float meteorSpread = 8.0f;

    /**
     * NaN or infinite values throw before either field changes, so an invalid call leaves the old
     * direction in place. The spread is passed through Mth with the bounds 0 and 45 before it is
     * stored.
     */
    public void setMeteorDirection(float heading, float spread) {
        if (!Float.isFinite(heading) || !Float.isFinite(spread)) {
            throw new IllegalArgumentException("Meteor direction must be finite");
        }
        this.meteorHeading = heading;
        this.meteorSpread = Mth.m_14036_(spread, 0.0f, 45.0f);
    }
    private boolean sunMoonEnabled = true;
    /** 月亮纹理位置，默认为原版月亮相位纹理 */
    private ResourceLocation moonTextureLocation = MOON_LOCATION;

    /** 设置月亮纹理为自定义纹理（null 则恢复默认） */
    public void setMoonTexture(ResourceLocation loc) {
        // Passing null restores the default, so getMoonTexture never returns null and
        // renderSunAndMoon always has a texture to bind.
        this.moonTextureLocation = loc != null ? loc : MOON_LOCATION;
    }

    /** 获取当前月亮纹理位置 */
    public ResourceLocation getMoonTexture() {
        return this.moonTextureLocation;
    }

    // ============================================================
    //  美术参数控制 — 主色调与混合度
    // ============================================================

    // ── 天空色调控制 ──
    private float skyTintR = 0.26f;
    /**
     * The tint feeds the shader uniforms, the procedural dome colour and the base colour for
     * vanilla stars and the sun and moon. The stars and the sun and moon scale green and blue far
     * more than red, so these small green and blue values still show.
     */
    private float skyTintG = 0.015f;
    private float skyTintB = 0.015f;

    // ── 雾色控制 ──
    private float fogR = 0.26f;
    private float fogG = 0.015f;
    private float fogB = 0.015f;
    /**
     * Sent as the fourth fog component in both configureShaderContext and the shader dome pass.
     */
    private float fogA = 1.0f;

    // ── 天穹色调混合度 (0.0~1.0) ──
    private float skyTintAlpha = 0.65f;

    // ============================================================
    //  开关控制器
    // ============================================================

    /**
     * 动态天穹启用/禁用（对 configureShaderContext、render 和 renderLate 同时生效）。
     * <p>
     * 当禁用时：
     * <ul>
     *   <li>shader 不启用天穹</li>
     *   <li>不渲染天穹色块</li>
     *   <li>不渲染红色星星</li>
     *   <li>不渲染星座连线</li>
     *   <li>不渲染流星</li>
     *   <li>不渲染太阳月亮</li>
     * </ul>
     */
    public void enable()  { this.enabled = true; }

    /** 禁用动态天穹渲染（与 {@link #enable()} 相对）。 */
    public void disable() { this.enabled = false; }

    /** 设置启用状态 */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /** 查询动态天穹的启用状态 */
    public boolean isEnabled() { return this.enabled; }

    /**
     * 内部判断：是否应渲染。子类可覆写以实现自定义条件。
     * 默认等同于 enabled 字段。
     */
    protected boolean shouldRender() { return this.enabled; }

    // ── 各子层独立开关（在 enabled 之上叠加）──

    /** 注入 shader 上下文。若禁用则不使用天穹。 */
    @Override
    public void configureShaderContext(org.com.bunkercore.event.ISkyShaderInstance shader) {
        // The enable flag is written on every call, but the colours are only pushed while enabled.
        // When disabled, the shader keeps whatever colours it was given last.
        shader.setHasEnable(shouldRender());
        if (this.shouldRender()) {
            float[] st = getSkyTintColor();
            float[] fc = getFogColor();
            shader.setSkyTintColor(st[0], st[1], st[2]);
            shader.setFogColor(fc[0], fc[1], fc[2], fc[3]);
        }
    }

    /** 设置天穹穹隆渲染启用状态 */
    public void setSkyDomeEnabled(boolean enabled) { this.skyDomeEnabled = enabled; }
    /** 查询天穹穹隆渲染状态 */
    public boolean isSkyDomeEnabled() { return this.skyDomeEnabled; }
    /** 内部判断：是否渲染天穹穹隆 */
    protected boolean shouldRenderSkyDome() { return this.skyDomeEnabled; }

    /** 设置原版星空渲染启用状态 */
    public void setVanillaStarsEnabled(boolean enabled) { this.vanillaStarsEnabled = enabled; }
    /** 查询原版星空渲染状态 */
    public boolean isVanillaStarsEnabled() { return this.vanillaStarsEnabled; }
    /** 内部判断：是否渲染原版星空 */
    protected boolean shouldRenderVanillaStars() { return this.vanillaStarsEnabled; }

    /** 设置红色星星渲染启用状态 */
    public void setCustomStarsEnabled(boolean enabled) { this.customStarsEnabled = enabled; }
    /** 查询红色星星渲染状态 */
    public boolean isCustomStarsEnabled() { return this.customStarsEnabled; }
    /** 内部判断：是否渲染红色星星 */
    protected boolean shouldRenderCustomStars() { return this.customStarsEnabled; }

    /** 设置星座渲染启用状态 */
    public void setConstellationsEnabled(boolean enabled) { this.constellationsEnabled = enabled; }
    /** 查询星座渲染状态 */
    public boolean isConstellationsEnabled() { return this.constellationsEnabled; }
    /** 内部判断：是否渲染星座 */
    protected boolean shouldRenderConstellations() { return this.constellationsEnabled; }

    /** 设置流星渲染启用状态 */
    public void setMeteorsEnabled(boolean enabled) { this.meteorsEnabled = enabled; }
    /** 查询流星渲染状态 */
    public boolean isMeteorsEnabled() { return this.meteorsEnabled; }
    /** 内部判断：是否渲染流星 */
    protected boolean shouldRenderMeteors() { return this.meteorsEnabled; }

    /** 设置太阳月亮渲染启用状态 */
    public void setSunMoonEnabled(boolean enabled) { this.sunMoonEnabled = enabled; }
    /** 查询太阳月亮渲染状态 */
    public boolean isSunMoonEnabled() { return this.sunMoonEnabled; }
    /** 内部判断：是否渲染太阳月亮 */
    protected boolean shouldRenderSunMoon() { return this.sunMoonEnabled; }

    /**
     * Vanilla sun and moon are hidden only when this renderer will draw its own, which needs both
     * the master switch and the sun/moon switch to be on.
     */
    @Override
    public boolean shouldSuppressVanillaSunMoon() {
        return this.shouldRender() && this.shouldRenderSunMoon();
    }

    /** 计算点在地平面以上的高度 */
    private static float horizonY(float nx, float ny, float nz, float angle) {
        // Returns a signed value from ny and nz weighted by the two Mth functions of angle.
        // Callers treat a value of zero or more as above the horizon. The result is linear in the
        // point, so scaling a point does not change its sign; renderAutoConstellations relies on
        // this when it tests unscaled star positions.
        return ny * Mth.m_14089_(angle) - nz * Mth.m_14031_(angle);
    }

    /** 临时将 ModelView 覆盖为单位矩阵，供天空 BufferBuilder 缓冲区直接渲染 */
    private static void pushIdentityModelView() {
        // The sky draws bake the whole pose into their own matrix through buildSkyMatrix. The
        // model-view uniform is therefore reset so the stack's own transform is not applied to
        // those vertices as well. Every caller pairs this with popModelView in a finally block,
        // keeping the stack balanced even if a draw throws.
        RenderSystem.getModelViewStack().m_85836_();
        RenderSystem.getModelViewStack().m_85850_().m_252922_().identity();
        RenderSystem.applyModelViewMatrix();
    }

    /** 恢复 ModelView 矩阵 */
    private static void popModelView() {
        // Pops the entry pushed by pushIdentityModelView and re-applies the model-view, so later
        // world rendering sees the original matrix again.
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
    }

    /** 构建天空渲染矩阵（与原版天空绘制路径一致） */
    private static Matrix4f buildSkyMatrix(PoseStack poseStack, float angle) {
        // Starts from a fresh PoseStack holding a copy of the caller's current pose. This way the
        // two rotations below never change the caller's stack.
        PoseStack localPose = new PoseStack();
        localPose.m_252931_(poseStack.m_85850_().m_252922_());
        localPose.m_252781_(Axis.f_252436_.m_252977_(-90.0f));
        localPose.m_252781_(Axis.f_252529_.m_252977_(angle));
        // Returns a new Matrix4f, so callers such as the meteor loop can rotate it further without
        // affecting the local pose or one another.
        return new Matrix4f(localPose.m_85850_().m_252922_());
    }

    /**
     * Values are stored unclamped. The star and sun/moon passes multiply them by boosts of up to
     * 12, so large inputs give very bright results.
     */
    public void setSkyTintColor(float r, float g, float b) {
        this.skyTintR = r;
        this.skyTintG = g;
        this.skyTintB = b;
    }

    /**
     * Returns a new array on every call, so callers may index or change it without touching the
     * fields.
     */
    protected float[] getSkyTintColor() {
        return new float[]{this.skyTintR, this.skyTintG, this.skyTintB};
    }

    public void setSkyTintAlpha(float alpha) {
        // Clamps to [0,1]; for example 1.3 is stored as 1 and -0.2 as 0.
        this.skyTintAlpha = Math.max(0, Math.min(1, alpha));
    }

    public float getSkyTintAlpha() { return this.skyTintAlpha; }

    /** 设置雾色 */
    public void setFogColor(float r, float g, float b, float a) {
        this.fogR = r;
        this.fogG = g;
        this.fogB = b;
        this.fogA = a;
    }

    /**
     * Fresh array in r, g, b, a order, matching the four-argument setFogColor calls on the shader.
     */
    protected float[] getFogColor() {
        return new float[]{this.fogR, this.fogG, this.fogB, this.fogA};
    }

    // ── 动态流星系统：记录流星的状态 ──
    private static class DynamicMeteor {
        /**
         * Per-meteor state. All six fields are overwritten from MeteorClock before each draw, and
         * getAlpha and getDomePosition read them afterwards.
         */
        float yawAngle;     // 航向水平角度 (0~360)
        float pitchAngle;   // 俯仰垂直角度 (-25~25)
        float progress;     // 进度 (0~1)
        float speed;        // 移动速度
        float tailProgress; // 尾部到头部的进度差 (拖尾效果)
        int delayTicks;     // 出现前的等待刻数

        public DynamicMeteor(RandomSource random) {
            this.respawn(random, true);
        }

        /**
         * Draws a fresh direction, speed and tail length and resets progress. The first spawn may
         * wait up to 180 draws of m_188503_ and later spawns up to 60, so the initial meteors do
         * not all start together.
         */
        public void respawn(RandomSource random, boolean isInitial) {
            this.yawAngle = random.m_188501_() * 360.0f;
            this.pitchAngle = (random.m_188501_() - 0.5f) * 50.0f;
            this.progress = 0.0f;
            // At 0.005 to 0.009 progress per tick, one pass from 0 to 1 takes roughly 112 to 200
            // ticks.
            this.speed = 0.005f + random.m_188501_() * 0.004f;
            this.tailProgress = 0.06f + random.m_188501_() * 0.04f;
            this.delayTicks = isInitial ? random.m_188503_(180) : random.m_188503_(60);
        }

        /**
         * The delay counts down first and progress only advances once it reaches zero. When
         * progress reaches 1, the meteor respawns with the shorter delay.
         */
        public void tick(RandomSource random) {
            if (this.delayTicks > 0) {
                this.delayTicks--;
                return;
            }
            this.progress += this.speed;
            if (this.progress >= 1.0f) {
                respawn(random, false);
            }
        }

        /** 计算流星的渲染透明度 */
        public float getAlpha() {
            if (this.delayTicks > 0) return 0;
            // Fades in over the first 0.1 of progress and out over the last 0.1. For example,
            // progress 0.05 gives 0.5, 0.5 gives 1 and 0.97 gives 0.3. Progress above 1 makes the
            // second factor negative, and the max below clamps that to 0.
            float alpha = Math.min(1.0f, progress / 0.1f) * Math.min(1.0f, (1.0f - progress) / 0.1f);
            return Math.max(0, alpha);
        }

        /** 计算流星头部的位置 */
        public Vector3f getDomePosition(float p) {
            // 88% of sweep covered
            float degree = (Math.max(0, Math.min(1, p)) - 0.5f) * 3.1415927f * 0.88f;
            float radius = 92.0f;
            float y = radius * (float) Math.cos(degree);
            float z = radius * (float) Math.sin(degree);
            return new Vector3f(0, y, z);
        }
    }

    // ── 动态星点数据 ──
    private static class DynamicStar {
        /**
         * Direction on a sphere of radius 98. Render code multiplies it by the view-distance
         * radius divided by 98.
         */
        Vector3f pos;
        float size;
        /**
         * Used both as the twinkle phase and as the quad's roll angle in radians, so each star
         * gets its own flicker timing and orientation.
         */
        float starOffset;
        int age;
        int maxAge;
        /**
         * Number of constellation lines touching this star. tryAddSparseLines caps it at 2, and
         * updateSkyLifecycle decrements it when a neighbour expires.
         */
        int degree;

        public DynamicStar(RandomSource random, boolean randomizeAge) {
            this.respawn(random, randomizeAge);
        }

        /**
         * Rejection sampling: picks points in the cube until one lies inside the unit ball but not
         * within 0.1 of its centre. It then scales that point out to radius 98, which gives an
         * evenly spread direction without dividing by a near-zero length. The degree is reset to 0
         * here, so callers must already have removed any lines that touch this star;
         * updateSkyLifecycle does this before respawning.
         */
        public void respawn(RandomSource random, boolean isFirstSpawn) {
            double x = random.m_188501_() * 2.0f - 1.0f;
            double y = random.m_188501_() * 2.0f - 1.0f;
            double z = random.m_188501_() * 2.0f - 1.0f;
            for (double lenSq = x * x + y * y + z * z; true;
                 lenSq = x * x + y * y + z * z) {
                if (lenSq < 1.0D && lenSq > 0.01D) {
                    double invLen = 1.0D / Math.sqrt(lenSq);
                    this.pos = new Vector3f(
                            (float)(x * invLen * 98.0D),
                            (float)(y * invLen * 98.0D),
                            (float)(z * invLen * 98.0D));
                    break;
                }
                x = random.m_188501_() * 2.0f - 1.0f;
                y = random.m_188501_() * 2.0f - 1.0f;
                z = random.m_188501_() * 2.0f - 1.0f;
            }
            this.size = 0.15f + random.m_188501_() * 0.1f;
            this.starOffset = random.m_188501_() * 100.0f;
            this.degree = 0;
            this.maxAge = 600 + random.m_188503_(800);
            // On the first spawn the star starts partway through its life, so the initial field
            // does not fade in and expire all at once. Later respawns start at age 0 and fade in.
            this.age = isFirstSpawn ? random.m_188503_(this.maxAge) : 0;
        }

        /**
         * Linear fades of 80 ticks at each end. For example, with maxAge 1000, age 40 gives 0.5,
         * age 500 gives 1 and age 960 gives 0.5.
         */
        public float getLifeAlpha() {
            int fadeInTicks = 80;
            int fadeOutTicks = 80;
            if (age < fadeInTicks) {
                return (float) age / fadeInTicks;
            } else if (age > maxAge - fadeOutTicks) {
                return Math.max(0, (float)(maxAge - age) / fadeOutTicks);
            }
            return 1.0f;
        }
    }

    // ── 临时的星座连线缓存类 ──
    private static class ConstellationLine {
        int indexA;
        int indexB;

        public ConstellationLine(int index1, int index2) {
            this.indexA = index1;
            this.indexB = index2;
        }

        /**
         * Puts the smaller index in the high 32 bits and the larger in the low 32, so (5, 9) and
         * (9, 5) both give 21474836489. This makes the key independent of direction for the
         * duplicate check in tryAddSparseLines.
         */
        public long getEdgeKey() {
            return ((long) Math.min(indexA, indexB) << 32)
                    | (Math.max(indexA, indexB) & 0xFFFFFFFFL);
        }
    }

    /**
     * 流星：使用 Tesselator（带颜色顶点，无纹理）
     * 在天穹面上绘制彗星般带拖尾的流星效果
     */
    private void renderMeteorsLikeSunMoon(PoseStack poseStack, Minecraft minecraft,
                                          float partialTick, Camera camera) {
        // Colour uses SRC_ALPHA, ONE additive blending, so meteors brighten the sky behind them
        // instead of covering it. The alpha channel writes source alpha as-is.
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        float worldAngle = minecraft.f_91073_.m_46942_(partialTick) * 360.0f;
        // Render distance × 16 × 2 × 0.9995. For example, a value of 12 gives 383.808, so one unit
        // of the radius-92 meteor arc becomes about 4.17 blocks.
        float renderRadius = minecraft.f_91066_.m_231984_().m_231551_() * 16.0f * 2.0f * 0.9995f;
        float unit = renderRadius / 92.0f;

        // All meteors share one QUADS buffer inside a single identity model-view push, and only
        // one upload happens after the loop.
        pushIdentityModelView();
        try {
            builder.m_166779_(
                    com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.f_85815_);

            for (int ii = 0; ii < METEOR_COUNT; ii++) {
                DynamicMeteor meteor = METEORS[ii];
                // Meteor state comes from MeteorClock's sample for the level's game time and this
                // meteor's index, so position depends on game time rather than on accumulated
                // ticks. Inactive samples draw nothing.
                MeteorClock.Sample clockSample = MeteorClock.sample(minecraft.f_91073_.m_46467_(), ii);
                if (!clockSample.active()) {
                    continue;
                }
                meteor.progress = clockSample.progress();
                meteor.speed = clockSample.speed();
                meteor.tailProgress = clockSample.tail();
                meteor.delayTicks = 0;
                meteor.yawAngle = meteorHeading + clockSample.yaw() * meteorSpread;
                meteor.pitchAngle = clockSample.pitch() * meteorSpread;
                float alpha = meteor.getAlpha();
                if (alpha <= 0.01f) continue;

                // A separate matrix per meteor: the shared sky rotation, then a turn to the
                // meteor's yaw, then a tilt by its pitch.
                Matrix4f worldMatrix = buildSkyMatrix(poseStack, worldAngle);
                worldMatrix.rotate(Axis.f_252436_.m_252977_(meteor.yawAngle));
                worldMatrix.rotate(Axis.f_252403_.m_252977_(meteor.pitchAngle));

                // Adds the speed times partialTick for smooth motion between ticks. The tail
                // trails by tailProgress but never goes below 0, so at the start of a pass head
                // and tail almost meet and the zero-length check skips the meteor.
                float flatProgress = meteor.progress + meteor.speed * partialTick;
                float flatTail = Math.max(0.0f, flatProgress - meteor.tailProgress);
                Vector3f headLocal = meteor.getDomePosition(flatProgress).mul(unit);
                Vector3f tailLocal = meteor.getDomePosition(flatTail).mul(unit);

                Vector3f dir = new Vector3f(headLocal).sub(tailLocal);
                if (dir.lengthSquared() < 0.0001f) continue;
                dir.normalize();

                // The streak's width runs along dir × the radial direction, so the quad lies flat
                // against the dome. If these are parallel, (1,0,0) is used instead of normalising
                // a zero vector.
                Vector3f upVector = new Vector3f(headLocal).normalize();
                Vector3f side = new Vector3f(dir).cross(upVector);
                if (side.lengthSquared() < 0.0001f) {
                    side = new Vector3f(1, 0, 0);
                } else {
                    side.normalize();
                }

                // The quad tapers from head to tail; with unit ≈ 4.17 the half-widths are about
                // 0.83 and 0.02.
                float headWidth = 0.20f * unit;
                float tailWidth = 0.005f * unit;

                float yawRad = (float) Math.toRadians(worldAngle);
                float meteorYawRad = (float) Math.toRadians(meteor.yawAngle);
                float meteorPitchRad = (float) Math.toRadians(meteor.pitchAngle);
                // Rebuilds the sky and meteor rotations with JOML, without the caller's pose. The
                // result is used only to find the sign of each end's y, which decides how much of
                // the streak is above the horizon.
                Matrix4f cameraPointMatrix = new Matrix4f().rotateY(-1.5707964f)
                        .rotateX(yawRad)
                        .rotateY(meteorYawRad)
                        .rotateZ(meteorPitchRad);
                Vector3f cameraHeadPoint = cameraPointMatrix.transformPosition(headLocal, new Vector3f());
                Vector3f cameraTailPoint = cameraPointMatrix.transformPosition(tailLocal, new Vector3f());

                // 只保留地平线以上的部分（0 为头部，1 为尾部）
                float horizonTolerance = 0.0f;
                if (cameraHeadPoint.y < horizonTolerance && cameraTailPoint.y < horizonTolerance) {
                    continue;
                }
                // Fraction along head→tail where y crosses zero. For example, head y -2 and tail y
                // 6 give 0.25, so the visible part starts a quarter of the way back. It is only
                // used when the ends lie on opposite sides, so the denominator is then nonzero.
                float horizonT = (horizonTolerance - cameraHeadPoint.y)
                        / (cameraTailPoint.y - cameraHeadPoint.y);
                float visibleStart = 0.0f;
                float visibleEnd = 1.0f;
                if (cameraHeadPoint.y < horizonTolerance) {
                    visibleStart = Math.max(0.0f, horizonT);
                }
                if (cameraTailPoint.y < horizonTolerance) {
                    visibleEnd = Math.min(1.0f, horizonT);
                }
                if (visibleStart >= visibleEnd) {
                    continue;
                }

                // Moves both ends into the visible range and interpolates the widths by the same
                // fractions, so a clipped streak keeps its taper.
                Vector3f head = new Vector3f(headLocal)
                        .lerp(tailLocal, visibleStart);
                Vector3f tail = new Vector3f(headLocal)
                        .lerp(tailLocal, visibleEnd);
                float headVisibleWidth = headWidth + (tailWidth - headWidth) * visibleStart;
                float tailVisibleWidth = headWidth + (tailWidth - headWidth) * visibleEnd;

                Vector3f headL = new Vector3f(head).add(new Vector3f(side).mul(headVisibleWidth));
                Vector3f headR = new Vector3f(head).sub(new Vector3f(side).mul(headVisibleWidth));
                Vector3f tailR = new Vector3f(tail).sub(new Vector3f(side).mul(tailVisibleWidth));
                Vector3f tailL = new Vector3f(tail).add(new Vector3f(side).mul(tailVisibleWidth));

                // Head vertices are warm white at the meteor's alpha, while tail vertices are
                // orange at alpha 0. Under additive blending the streak fades out along its
                // length.
                float r = 1.0f, g = 0.95f, b = 0.85f;
                builder.m_252986_(worldMatrix, headL.x(), headL.y(), headL.z())
                        .m_85950_(r, g, b, alpha).m_5752_();
                builder.m_252986_(worldMatrix, headR.x(), headR.y(), headR.z())
                        .m_85950_(r, g, b, alpha).m_5752_();
                builder.m_252986_(worldMatrix, tailR.x(), tailR.y(), tailR.z())
                        .m_85950_(1.0f, 0.35f, 0.15f, 0.0f).m_5752_();
                builder.m_252986_(worldMatrix, tailL.x(), tailL.y(), tailL.z())
                        .m_85950_(1.0f, 0.35f, 0.15f, 0.0f).m_5752_();
            }
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            popModelView();
        }
    }

    // ============================================================
    //  动态星空维护算法
    // ============================================================

    private static void updateSkyLifecycle(Minecraft minecraft, float partialTick) {
        // Uses the level's m_46467_ value as the tick counter. Star ageing runs at most once per
        // distinct value, however many frames or render passes occur.
        long currentGameTime = minecraft.f_91073_.m_46467_();

        if (!isInitialized || currentGameTime != lastGameTime) {
            // 以当前游戏时间为种子的随机源
            RandomSource random = RandomSource.m_216335_(
                    currentGameTime ^ 0x5A17L);

            // 首次初始化星点、流星与星座
            if (!isInitialized) {
                // STARS and METEORS are filled and the first lines built before isInitialized is
                // set, so no render code reads a null entry.
                for (int ii = 0; ii < STAR_COUNT; ii++) {
                    STARS[ii] = new DynamicStar(random, true);
                }
                for (int ii = 0; ii < METEOR_COUNT; ii++) {
                    METEORS[ii] = new DynamicMeteor(random);
                }
                buildInitialConstellations(random);
                isInitialized = true;
                // Returning here means stars are not aged on the initialisation call.
                return;
            }

            // 每个游戏刻推进星点寿命，到期的星点重生
            if (currentGameTime != lastGameTime) {
                lastGameTime = currentGameTime;

                // Stars are first aged and the expired ones collected. Lines are only torn down
                // after that, so removing a line never affects the ageing loop.
                List<Integer> despawnedIndices = new ArrayList<>();

                for (int ii = 0; ii < STAR_COUNT; ii++) {
                    DynamicStar star = STARS[ii];
                    star.age++;

                    if (star.age >= star.maxAge) {
                        despawnedIndices.add(ii);
                    }
                }

                if (!despawnedIndices.isEmpty()) {
                    for (int idx : despawnedIndices) {
                        CONSTELLATION_LINES.removeIf(l -> {
                            if (l.indexA == idx || l.indexB == idx) {
                                int otherIdx = (l.indexA == idx) ? l.indexB : l.indexA;
                                STARS[otherIdx].degree = Math.max(0, STARS[otherIdx].degree - 1);
                                return true;
                            }
                            return false;
                        });
                        STARS[idx].respawn(random, false);
                    }

                    // New lines are only attempted on ticks where at least one star expired, so
                    // the constellation set otherwise stays as it is.
                    tryAddSparseLines(random);
                }
            }
        }
    }

    /**
     * 初始化星座连线：清空后重新生成稀疏连线
     */
    private static void buildInitialConstellations(RandomSource random) {
        // Clears every line and zeroes every degree first, so the degree counts match the empty
        // line list before new lines are added.
        CONSTELLATION_LINES.clear();
        for (DynamicStar s : STARS) s.degree = 0;
        tryAddSparseLines(random);
    }

    /**
     * 动态星座连线演绎：在可能的长度和间距条件下通过随机对
     * 建立连接关系
     */
    private static void tryAddSparseLines(RandomSource random) {
        // ── 稀疏化调节参数 ──
        int maxLinesLimit = 12;
        // A new cluster counts against this cap only when a line joins two stars that both have
        // degree 0. Lines that extend an existing cluster are not limited by it.
        int maxIsolatedClusters = 3;
        // The squared bounds keep line lengths between 8 and 15 units on the radius-98 star
        // sphere.
        float minConnectLengthSq = 64.0f;
        float maxConnectLengthSq = 225.0f;
        // With at most two lines per star, each constellation can only form a chain or a single
        // loop.
        int maxLinesPerStar = 2;

        // 达到连线上限则不再添加
        if (CONSTELLATION_LINES.size() >= maxLinesLimit) return;

        Set<Long> existingEdges = new HashSet<>();
        for (ConstellationLine l : CONSTELLATION_LINES) existingEdges.add(l.getEdgeKey());

        // The cluster count is taken once from the current lines, then raised locally each time a
        // new isolated pair is created in this pass.
        int currentIsolatedClusters = countIndependentClusters();

        for (int ii = 0; ii < STAR_COUNT; ii++) {
            if (CONSTELLATION_LINES.size() >= maxLinesLimit) break;
            DynamicStar sA = STARS[ii];
            if (sA.degree >= maxLinesPerStar) continue;
            // Stars still fading in or out (life alpha below 0.8) are neither linked from nor
            // linked to, so new lines appear only between stars at full brightness.
            if (sA.getLifeAlpha() < 0.8f) continue;
            // Once the cluster cap is reached, a star with no lines cannot start any line, so only
            // stars already in a constellation can gain more.
            if (sA.degree == 0 && currentIsolatedClusters >= maxIsolatedClusters) continue;

            List<Integer> candidates = new ArrayList<>();
            for (int jj = 0; jj < STAR_COUNT; jj++) {
                if (ii == jj) continue;
                DynamicStar sB = STARS[jj];

                if (sB.degree >= maxLinesPerStar) continue;
                if (sB.getLifeAlpha() < 0.8f) continue;
                if (sA.degree == 0 && sB.degree == 0 && currentIsolatedClusters >= maxIsolatedClusters) continue;

                float distSq = sA.pos.distanceSquared(sB.pos);
                if (distSq < minConnectLengthSq || distSq > maxConnectLengthSq) continue;

                long edgeKey = new ConstellationLine(ii, jj).getEdgeKey();
                if (existingEdges.contains(edgeKey)) continue;

                candidates.add(jj);
            }

            // Candidates are tried nearest first. Each one is accepted only when the random draw
            // is below 0.015, so most passes add very few lines and shorter links are offered
            // first.
            candidates.sort(Comparator.comparingDouble(jj -> sA.pos.distanceSquared(STARS[jj].pos)));

            for (int jj : candidates) {
                if (CONSTELLATION_LINES.size() >= maxLinesLimit) break;
                if (sA.degree >= maxLinesPerStar) break;
                // Rechecks the neighbour's degree at the moment a line would be added, since it
                // may have changed since the candidate list was built.
                if (STARS[jj].degree >= maxLinesPerStar) continue;

                if (random.m_188501_() < 0.015f) {
                    boolean formsNewIsolatedCluster = (sA.degree == 0 && STARS[jj].degree == 0);

                    ConstellationLine newLine = new ConstellationLine(ii, jj);
                    existingEdges.add(newLine.getEdgeKey());
                    CONSTELLATION_LINES.add(newLine);

                    sA.degree++;
                    STARS[jj].degree++;

                    if (formsNewIsolatedCluster) {
                        currentIsolatedClusters++;
                    }
                }
            }
        }
    }

    /** 统计星座连线构成的连通分量数 */
    private static int countIndependentClusters() {
        // Counts connected components among stars that have at least one line. A line's two ends
        // are always in the same component, so starting a search only from each unvisited indexA
        // is enough to reach every component.
        Set<Integer> visitedStars = new HashSet<>();
        int componentCount = 0;

        for (ConstellationLine line : CONSTELLATION_LINES) {
            if (!visitedStars.contains(line.indexA)) {
                componentCount++;
                dfsVisit(line.indexA, visitedStars);
            }
        }
        return componentCount;
    }

    /**
     * Recursive depth-first search that rescans the whole line list at each star. With at most 12
     * lines, the recursion depth and the work per call stay small.
     */
    private static void dfsVisit(int starIndex, Set<Integer> visitedStars) {
        visitedStars.add(starIndex);
        for (ConstellationLine line : CONSTELLATION_LINES) {
            if (line.indexA == starIndex && !visitedStars.contains(line.indexB)) {
                dfsVisit(line.indexB, visitedStars);
            } else if (line.indexB == starIndex && !visitedStars.contains(line.indexA)) {
                dfsVisit(line.indexA, visitedStars);
            }
        }
    }

    // ============================================================
    //  render() — 主天空渲染入口
    // ============================================================
    @Override
    public void render(WorldRendererAccess worldRendererAccess,
                       ISkyShaderInstance shader, PoseStack poseStack,
                       Matrix4f projectionMatrix, float partialTick,
                       Camera camera, boolean darkMode) {
        // Order of checks: master switch, then a usable sky shader, then a loaded level, since
        // every later step reads the level.
        if (!shouldRender()) return;
        if (shader == null || shader.getSkyShader() == null) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;

        // render and renderLate both call this, but ageing is tied to game time, so stars are aged
        // only once per tick.
        updateSkyLifecycle(minecraft, partialTick);

        try {
            // Culling is off because the dome is seen from inside. Depth writes are off so the sky
            // never hides world geometry drawn later. The finally block restores both.
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(false);

            // 天穹 shader 绘制
            if (shouldRenderSkyDome()) {
                // The shader is re-sent the tint, fog and an alpha multiplier of 1, then
                // applyUniforms is called before the buffers are drawn with it.
                RenderSystem.setShader(shader::getSkyShader);

                float[] tintColor = getSkyTintColor();
                shader.setSkyTintColor(tintColor[0], tintColor[1], tintColor[2]);
                shader.setAlphaMult(1.0f);
                float[] fogColor = getFogColor();
                shader.setFogColor(fogColor[0], fogColor[1], fogColor[2], fogColor[3]);
                shader.applyUniforms();

                poseStack.m_85836_();
                Matrix4f modelViewMatrix = poseStack.m_85850_().m_252922_();

                // The light and dark sky buffers come from the world renderer through the mixin
                // accessor. Either may be null before it builds them, in which case that buffer is
                // skipped.
                VertexBuffer lightBuf = worldRendererAccess.getLightSkyBuffer();
                if (lightBuf != null) {
                    lightBuf.m_85921_();
                    lightBuf.m_253207_(modelViewMatrix, projectionMatrix, shader.getSkyShader());
                    VertexBuffer.m_85931_();
                }

                VertexBuffer darkBuf = worldRendererAccess.getDarkSkyBuffer();
                if (darkBuf != null) {
                    darkBuf.m_85921_();
                    darkBuf.m_253207_(modelViewMatrix, projectionMatrix, shader.getSkyShader());
                    VertexBuffer.m_85931_();
                }

                poseStack.m_85849_();
            }

            // 原版星空（按天空色调着色）
            if (shouldRenderVanillaStars()) {
                VertexBuffer starsBuf = worldRendererAccess.getStarsBuffer();
                if (starsBuf != null) {
                    // Brightness is the level's m_104811_ value times one minus its m_46722_
                    // value. At zero the stars are skipped entirely.
                    float starBrightness = minecraft.f_91073_
                            .m_104811_(partialTick)
                            * (1.0f - minecraft.f_91073_.m_46722_(partialTick));
                    if (starBrightness > 0.0f) {
                        float[] tintColor = getSkyTintColor();
                        float baseBoost = 2.0f;
                        float greenBlueBoost = 10.0f;
                        // Red is boosted 2× and green and blue 10×. With the default tint and
                        // brightness 1, this gives a shader colour of about (0.52, 0.15, 0.15).
                        float bR = tintColor[0] * baseBoost * starBrightness;
                        float bG = tintColor[1] * greenBlueBoost * starBrightness;
                        float bB = tintColor[2] * greenBlueBoost * starBrightness;
                        RenderSystem.setShaderColor(bR, bG, bB, starBrightness);
                        RenderSystem.setShader(GameRenderer::m_172808_);

                        poseStack.m_85836_();
                        // Applies the same two rotations as buildSkyMatrix directly on the
                        // caller's stack, within this push/pop pair, so the vanilla stars turn
                        // with the custom layers.
                        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(
                                minecraft.f_91073_.m_46942_(partialTick) * 360.0f));
                        Matrix4f modelViewMatrix = poseStack.m_85850_().m_252922_();

                        starsBuf.m_85921_();
                        starsBuf.m_253207_(modelViewMatrix, projectionMatrix, GameRenderer.m_172808_());
                        VertexBuffer.m_85931_();

                        poseStack.m_85849_();
                        // Resets the shader colour so the tint does not carry over into the passes
                        // that follow.
                        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
                    }
                }
            }

            // 红色星星 + 星座 + 流星 + 太阳月亮
            if (shouldRenderCustomStars()) renderCustomRedStars(poseStack, minecraft, partialTick, camera);
            // Each sub-pass below sets its own blend and shader state, so the order only decides
            // which layer is drawn on top: stars, then lines, then meteors, then sun and moon.
            if (shouldRenderConstellations()) renderAutoConstellations(poseStack, minecraft, partialTick, camera);
            if (shouldRenderMeteors()) renderMeteorsLikeSunMoon(poseStack, minecraft, partialTick, camera);
            if (shouldRenderSunMoon()) renderSunAndMoon(poseStack, minecraft, partialTick);

        } finally {
            // Unbinds the program and restores depth writes, culling and the default blend, even
            // if a layer throws partway through.
            GL20.glUseProgram(0);
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    // ============================================================
    //  renderLate() — 覆写: 后期渲染（太阳、月亮、星座）
    // ============================================================
    @Override
    public void renderLate(PoseStack poseStack, Matrix4f projectionMatrix,
                           float partialTick, Camera camera, boolean darkMode) {
        // Uses the same master switch as render but needs no sky shader. Here the procedural tint
        // dome takes the place of the shader dome, and vanilla stars are not drawn.
        if (!shouldRender()) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;

        updateSkyLifecycle(minecraft, partialTick);

        try {
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(false);

            // 天穹颜色渐变
            if (shouldRenderSkyDome()) {
                renderSkyTintDome(poseStack, projectionMatrix, minecraft, partialTick);
            }

            // 红色星星
            if (shouldRenderCustomStars()) renderCustomRedStars(poseStack, minecraft, partialTick, camera);

            // 星座连线
            if (shouldRenderConstellations()) renderAutoConstellations(poseStack, minecraft, partialTick, camera);

            // 流星
            if (shouldRenderMeteors()) renderMeteorsLikeSunMoon(poseStack, minecraft, partialTick, camera);

            // 太阳和月亮
            if (shouldRenderSunMoon()) renderSunAndMoon(poseStack, minecraft, partialTick);

        } finally {
            GL20.glUseProgram(0);
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    /** 绘制程序化天空渐变穹隆 */
    protected void renderSkyTintDome(PoseStack poseStack, Matrix4f projectionMatrix,
                                     Minecraft minecraft, float partialTick) {
        if (minecraft.f_91073_ == null) return;

        float[] tintColor = getSkyTintColor();
        // Dome alpha is skyTintAlpha times one minus the level's m_46722_ value. For example, 0.65
        // with a value of 0.4 gives 0.39, and anything at or below 0.001 draws nothing.
        float gameClearMask = 1.0f - minecraft.f_91073_.m_46722_(partialTick);
        float finalAlpha = this.skyTintAlpha * gameClearMask;
        if (finalAlpha <= 0.001f) return;

        poseStack.m_85836_();
        // Same radius formula as the other layers, so the dome sits at the same distance as the
        // stars and meteors.
        float r = (float)(minecraft.f_91066_.m_231984_().m_231551_() * 16 * 2) * 0.9995f;

        float skyR = tintColor[0];
        float skyG = tintColor[1];
        float skyB = tintColor[2];

        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(
                com.mojang.blaze3d.vertex.VertexFormat.Mode.TRIANGLES,
                DefaultVertexFormat.f_85815_);

        // 8 latitude bands over t from 0 to π and 24 longitude slices over 2π cover a full sphere.
        // That is 8 × 24 × 2 = 384 triangles, or 1152 vertices, all with one colour and alpha.
        int latitudeSteps = 8;
        int longitudeSteps = 24;

        // Vertices are emitted with an identity matrix, so the dome follows only the model-view
        // set up by pushIdentityModelView and the projection.
        Matrix4f identity = new Matrix4f();

        pushIdentityModelView();
        try {
            for (int ii = 0; ii < latitudeSteps; ii++) {
                float t0 = (float) ii / latitudeSteps * 3.1415927f;
                float t1 = (float) (ii + 1) / latitudeSteps * 3.1415927f;
                float y0 = Mth.m_14089_(t0) * r, y1 = Mth.m_14089_(t1) * r;
                float radiusH0 = Mth.m_14031_(t0) * r, radiusH1 = Mth.m_14031_(t1) * r;

                for (int jj = 0; jj < longitudeSteps; jj++) {
                    float angle0 = (float) jj / longitudeSteps * 6.2831855f;
                    float angle1 = (float)(jj + 1) / longitudeSteps * 6.2831855f;

                    float sinA0 = Mth.m_14031_(angle0), cosA0 = Mth.m_14089_(angle0);
                    float sinA1 = Mth.m_14031_(angle1), cosA1 = Mth.m_14089_(angle1);

                    // The four corners of one band cell: two on the upper band edge and two on the
                    // lower, each at the start and end angle of its slice.
                    float x00 = sinA0 * radiusH0, z00 = cosA0 * radiusH0;
                    float x10 = sinA1 * radiusH0, z10 = cosA1 * radiusH0;
                    float x01 = sinA0 * radiusH1, z01 = cosA0 * radiusH1;
                    float x11 = sinA1 * radiusH1, z11 = cosA1 * radiusH1;

                    // Each cell is split into two triangles that share the x10 and x01 corners.
                    builder.m_252986_(identity, x00, y0, z00).m_85950_(skyR, skyG, skyB, finalAlpha).m_5752_();
                    builder.m_252986_(identity, x10, y0, z10).m_85950_(skyR, skyG, skyB, finalAlpha).m_5752_();
                    builder.m_252986_(identity, x01, y1, z01).m_85950_(skyR, skyG, skyB, finalAlpha).m_5752_();

                    builder.m_252986_(identity, x10, y0, z10).m_85950_(skyR, skyG, skyB, finalAlpha).m_5752_();
                    builder.m_252986_(identity, x11, y1, z11).m_85950_(skyR, skyG, skyB, finalAlpha).m_5752_();
                    builder.m_252986_(identity, x01, y1, z01).m_85950_(skyR, skyG, skyB, finalAlpha).m_5752_();
                }
            }
            // The shader is bound just before the upload, after the buffer has been filled.
            RenderSystem.setShader(GameRenderer::m_172811_);
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            popModelView();
        }

        // Pops the entry pushed at the start of the method. The stack is not changed in between.
        poseStack.m_85849_();
    }

    /** 太阳和月亮渲染 */
    protected void renderSunAndMoon(PoseStack poseStack, Minecraft minecraft, float partialTick) {
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        poseStack.m_85836_();

        // Brightness is one minus the level's m_46722_ value; it scales the colour and is also
        // used as the alpha.
        float skyBrightness = 1.0f - minecraft.f_91073_.m_46722_(partialTick);
        float[] tintColor = getSkyTintColor();
        float exposureScale = 2.5f;
        float greenBlueBoost = 12.0f;
        // Red is boosted 2.5× and green and blue 12×. With the default tint at full brightness
        // this gives about (0.65, 0.18, 0.18).
        float r = tintColor[0] * exposureScale * skyBrightness;
        float g = tintColor[1] * greenBlueBoost * skyBrightness;
        float b = tintColor[2] * greenBlueBoost * skyBrightness;
        RenderSystem.setShaderColor(r, g, b, skyBrightness);

        Matrix4f skyMatrix = buildSkyMatrix(
                poseStack, minecraft.f_91073_.m_46942_(partialTick) * 360.0f);
        pushIdentityModelView();
        try {
            // With render distance 12, distance is 383.808 and unit about 3.84. The sun's
            // half-size is then about 115, while the moon's 200-unit value (about 768) is capped
            // at distance.
            float distance = 16.0f * minecraft.f_91066_.m_231984_().m_231551_() * 2.0f * 0.9995f;
            float unit = distance / 100.0f;

            // The same level angle as the sky matrix, but in radians, so the horizon clipping
            // matches the rotation used to draw.
            float celestialYaw = minecraft.f_91073_.m_46942_(partialTick) * 6.2831855f;
            BufferBuilder bufferBuilder = Tesselator.m_85913_().m_85915_();

            // 太阳
            float sunSize = Math.min(30.0f * unit, distance);
            // The sun's quad lies at +distance on y and the moon's at -distance, which puts them
            // on opposite sides of the sky as it turns.
            drawClippedTexQuad(bufferBuilder, skyMatrix, new float[][] {
                    { -sunSize, distance, -sunSize, 0.0f, 0.0f },
                    {  sunSize, distance, -sunSize, 1.0f, 0.0f },
                    {  sunSize, distance,  sunSize, 1.0f, 1.0f },
                    { -sunSize, distance,  sunSize, 0.0f, 1.0f },
            }, celestialYaw, SUN_LOCATION);

            // 月亮（纹理可自定义，默认为相位纹理）
            int phase = minecraft.f_91073_.m_46941_();
            // Reads the phase as a cell of a 4 × 2 sheet. For example, phase 5 gives column 1 and
            // row 1, so u runs from 0.25 to 0.5 and v from 0.5 to 1. The moon's vertices list u1
            // before u0, mirroring the cell relative to the sun's order.
            int col = phase % 4, row = phase / 4 % 2;
            float u0 = col / 4.0f, v0 = row / 2.0f;
            float u1 = (col + 1) / 4.0f, v1 = (row + 1) / 2.0f;
            float moonSize = Math.min(20.0f * 10.0f * unit, distance);

            drawClippedTexQuad(bufferBuilder, skyMatrix, new float[][] {
                    { -moonSize, -distance,  moonSize, u1, v1 },
                    {  moonSize, -distance,  moonSize, u0, v1 },
                    {  moonSize, -distance, -moonSize, u0, v0 },
                    { -moonSize, -distance, -moonSize, u1, v0 },
            }, celestialYaw, moonTextureLocation);

        } finally {
            popModelView();
        }
        poseStack.m_85849_();
        // Resets the shader colour so the sun and moon tint does not affect later draws.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * 绘制可剪切纹理四边形：使用地平面下的点进行裁剪
     */
    private void drawClippedTexQuad(BufferBuilder builder, Matrix4f skyMatrix,
                                    float[][] vertices, float celestialYaw,
                                    ResourceLocation texture) {
        // Clips the quad against the horizon, then fans the result into triangles: a polygon with
        // n vertices gives n - 2 triangles, so a clipped five-vertex shape gives 3. An empty or
        // degenerate result draws nothing.
        float[][] clipped = clipPolygonToHorizon(vertices, celestialYaw);
        if (clipped == null || clipped.length < 3) return;
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texture);
        // Each textured quad begins and uploads its own buffer, because the sun and moon bind
        // different textures.
        builder.m_166779_(
                com.mojang.blaze3d.vertex.VertexFormat.Mode.TRIANGLES,
                DefaultVertexFormat.f_85817_);
        for (int ii = 1; ii + 1 < clipped.length; ii++) {
            emitTexVertex(builder, skyMatrix, clipped[0]);
            emitTexVertex(builder, skyMatrix, clipped[ii]);
            emitTexVertex(builder, skyMatrix, clipped[ii + 1]);
        }
        BufferUploader.m_231202_(builder.m_231175_());
    }

    private static void emitTexVertex(BufferBuilder builder, Matrix4f skyMatrix, float[] v) {
        // Emits position through the sky matrix, followed by the u and v values stored at indices
        // 3 and 4.
        builder.m_252986_(skyMatrix, v[0], v[1], v[2]).m_7421_(v[3], v[4]).m_5752_();
    }

    /** 剪切多边形在地平面下部分 */
    private static float[][] clipPolygonToHorizon(float[][] vertices, float celestialYaw) {
        // Sutherland–Hodgman clipping against the plane where horizonY is zero. Vertices above the
        // plane are kept, and an intersection point is added on every edge that crosses it. A
        // vertex exactly on the plane counts as above. Returns null when nothing is above.
        List<float[]> output = new ArrayList<>();
        int n = vertices.length;
        for (int ii = 0; ii < n; ii++) {
            float[] current = vertices[ii];
            float[] prev = vertices[(ii + n - 1) % n];
            boolean currentAbove = horizonY(current[0], current[1], current[2], celestialYaw) >= 0;
            boolean prevAbove = horizonY(prev[0], prev[1], prev[2], celestialYaw) >= 0;
            if (currentAbove) {
                if (!prevAbove) output.add(clipIntersect(prev, current, celestialYaw));
                output.add(current.clone());
            } else if (prevAbove) {
                output.add(clipIntersect(prev, current, celestialYaw));
            }
        }
        if (output.isEmpty()) return null;
        return output.toArray(new float[0][]);
    }

    private static float[] clipIntersect(float[] prev, float[] current, float celestialYaw) {
        float prevH = horizonY(prev[0], prev[1], prev[2], celestialYaw);
        float currentH = horizonY(current[0], current[1], current[2], celestialYaw);
        // The caller only uses this when the two ends lie on opposite sides of the plane, so the
        // denominator is never zero. For example, prevH 3 and currentH -1 give t = 0.75. All five
        // components, including u and v, are interpolated, so the texture stays aligned along the
        // cut.
        float t = prevH / (prevH - currentH);
        float[] result = new float[5];
        for (int ii = 0; ii < 5; ii++) result[ii] = prev[ii] + (current[ii] - prev[ii]) * t;
        return result;
    }

    /** 红色星星渲染 — 以当前前景距离渲染到真确方向和尺寸的四边形 */
    private void renderCustomRedStars(PoseStack poseStack, Minecraft minecraft,
                                      float partialTick, Camera camera) {
        poseStack.m_85836_();
        Matrix4f skyMatrix = buildSkyMatrix(
                poseStack, minecraft.f_91073_.m_46942_(partialTick) * 360.0f);

        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(
                com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                DefaultVertexFormat.f_85815_);

        // Twinkle phase advances 0.15 radians per tick, with partialTick added for smooth motion
        // between ticks.
        float time = (minecraft.f_91073_.m_46467_() + partialTick) * 0.15f;

        double actualRenderRadius = minecraft.f_91066_.m_231984_().m_231551_() * 16 * 2 * 0.9995D;
        // Scale maps the radius-98 star sphere onto the render-distance radius used by the other
        // layers.
        double scale = actualRenderRadius / 98.0D;

        float worldAngle = minecraft.f_91073_.m_46942_(partialTick) * 6.2831855f;
        pushIdentityModelView();
        try {
            for (DynamicStar star : STARS) {
                float alpha = star.getLifeAlpha();
                if (alpha <= 0.001f) continue;

                double px = star.pos.x() * scale;
                double py = star.pos.y() * scale;
                double pz = star.pos.z() * scale;

                float horizonTolerance = 0.0f;
                // Only the star's centre is tested, so a star is either drawn whole or skipped
                // when its centre is below the horizon.
                if (horizonY((float) px, (float) py, (float) pz, worldAngle) < horizonTolerance) {
                    continue;
                }

                boolean isConstellation = star.degree > 0;
                // Stars with at least one line are drawn 1.5× larger and warmer, so constellation
                // nodes stand out from the background stars.
                double starSize = isConstellation ? star.size * 1.5D : star.size;
                double pixelWidth = starSize * scale;

                double azimuth = Math.atan2(px, pz);
                double sinAz = Math.sin(azimuth), cosAz = Math.cos(azimuth);
                double elevation = Math.atan2(Math.sqrt(px * px + pz * pz), py);
                double sinEl = Math.sin(elevation), cosEl = Math.cos(elevation);
                double rollAngle = star.starOffset;
                double sinRoll = Math.sin(rollAngle), cosRoll = Math.cos(rollAngle);

                // The sine stays within [-1, 1], so twinkle stays between 0.6 and 1.0 and scales
                // both colour and alpha.
                float twinkle = (float) (0.6f + 0.4f * Math.sin(time + star.starOffset));

                float red   = isConstellation ? 1.0f * twinkle : 0.85f * twinkle;
                float green = isConstellation ? 0.45f * twinkle : 0.15f * twinkle;
                float blue  = isConstellation ? 0.35f * twinkle : 0.15f * twinkle;
                float alphaScaled = isConstellation ? 1.0f * twinkle : 0.80f * twinkle;
                alphaScaled *= alpha;

                for (int corner = 0; corner < 4; corner++) {
                    // The bit tricks give offsets of (-1,-1), (-1,1), (1,1) and (1,-1) times
                    // pixelWidth for corners 0 to 3, walking around the square in QUADS order.
                    double lx = ((corner & 2) - 1) * pixelWidth, ly = (((corner + 1) & 2) - 1) * pixelWidth;
                    double rollX = lx * cosRoll - ly * sinRoll;
                    double rollY = ly * cosRoll + lx * sinRoll;

                    // Each rolled corner offset is combined with the sine and cosine of the star's
                    // azimuth and elevation, then added to the star's scaled position.
                    builder.m_252986_(skyMatrix,
                                    (float)(px + (rollX * cosAz - rollY * cosEl * sinAz)),
                                    (float)(py + rollY * sinEl),
                                    (float)(pz + (rollX * sinAz + rollY * cosEl * cosAz)))
                            .m_85950_(red, green, blue, alphaScaled).m_5752_();
                }
            }
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            popModelView();
        }
        poseStack.m_85849_();
    }

    /** 星座连线渲染 — 在天穹上绘制随时间明暗变化的连线，地平线以下部分被裁掉 */
    private void renderAutoConstellations(PoseStack poseStack, Minecraft minecraft,
                                          float partialTick, Camera camera) {
        // Returns before pushing the pose or starting a buffer, so an empty line list has no
        // effect on GL state.
        if (CONSTELLATION_LINES.isEmpty()) return;
        poseStack.m_85836_();
        Matrix4f skyMatrix = buildSkyMatrix(
                poseStack, minecraft.f_91073_.m_46942_(partialTick) * 360.0f);

        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // DEBUG_LINES treats every two vertices as one segment, so each line below emits exactly
        // two vertices.
        builder.m_166779_(
                com.mojang.blaze3d.vertex.VertexFormat.Mode.DEBUG_LINES,
                DefaultVertexFormat.f_85815_);

        float time = (minecraft.f_91073_.m_46467_() + partialTick) * 0.05f;

        double actualRenderRadius = minecraft.f_91066_.m_231984_().m_231551_() * 16 * 2 * 0.9995D;
        double scale = actualRenderRadius / 98.0D;

        float worldAngle = minecraft.f_91073_.m_46942_(partialTick) * 6.2831855f;
        pushIdentityModelView();
        try {
            for (int ii = 0; ii < CONSTELLATION_LINES.size(); ii++) {
                ConstellationLine line = CONSTELLATION_LINES.get(ii);
                DynamicStar s1 = STARS[line.indexA];
                DynamicStar s2 = STARS[line.indexB];

                // The line takes the dimmer endpoint's life alpha, so it fades together with
                // whichever star is fading in or out.
                float blend = Math.min(s1.getLifeAlpha(), s2.getLifeAlpha());
                if (blend <= 0.001f) continue;

                float ax = s1.pos.x(), ay = s1.pos.y(), az = s1.pos.z();
                float bx = s2.pos.x(), by = s2.pos.y(), bz = s2.pos.z();

                // The horizon test uses unscaled positions, which is enough because horizonY is
                // linear and scaling does not change its sign.
                float ha = horizonY(ax, ay, az, worldAngle);
                float hb = horizonY(bx, by, bz, worldAngle);
                if (ha < 0 && hb < 0) continue;
                if (ha < 0 || hb < 0) {
                    // Fraction from A to B where the line crosses the horizon; for example, ha =
                    // -2 and hb = 6 give t = 0.25. Whichever end lies below is moved to that
                    // point, so only the part above the horizon is drawn.
                    float t = ha / (ha - hb);
                    float ix = ax + (bx - ax) * t;
                    float iy = ay + (by - ay) * t;
                    float iz = az + (bz - az) * t;
                    if (ha < 0) { ax = ix; ay = iy; az = iz; }
                    else { bx = ix; by = iy; bz = iz; }
                }

                // The pulse stays between 0.4 and 0.9 and is offset by 0.5 radians per line index,
                // so lines do not brighten in step.
                float alpha = (float) (0.65f + 0.25f * Math.sin(time + ii * 0.5f));
                alpha *= blend;

                float r = 1.0f, g = 0.35f, b = 0.35f, a = alpha;
                // Positions are scaled only when emitted, to place the line on the same sphere as
                // the red stars.
                builder.m_252986_(skyMatrix, ax * (float) scale, ay * (float) scale, az * (float) scale)
                        .m_85950_(r, g, b, a).m_5752_();
                builder.m_252986_(skyMatrix, bx * (float) scale, by * (float) scale, bz * (float) scale)
                        .m_85950_(r, g, b, a).m_5752_();
            }
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            popModelView();
        }
        poseStack.m_85849_();
    }
}
