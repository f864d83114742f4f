/*
 * Extends every Mob with a synced custom scale that resizes its dimensions and, at 3 or more, lets
 * it destroy blocks while moving. It also filters targets, schedules zombie brains, posts
 * brain-provider events and adds save data. The scale lives in DATA_SIZE. It starts at 1.0, is set
 * through solsanor$setCustomScale, is read by m_6972_ and onTick, and is written to and restored
 * from the solsanor_custom_scale tag. For zombies, onTick keeps brain memory f_26372_ equal to the
 * filtered target and lets ZombieAiScheduler decide when the brain ticks. MountedMovement is
 * prepared at the head of serverAiStep and ticked afterwards.
 */
package com.solsanor.mixin;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.register.BrainInitEvent;
import com.solsanor.level.goal.MountedMovement;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.goal.ShieldCombatHelper;
import com.solsanor.level.goal.ZombieAiScheduler;
import com.solsanor.level.goal.brains.TacticalSwapBehavior;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.utils.IMobSizeMutable;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.EventPase;
import com.mojang.serialization.Dynamic;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mob 核心 Mixin — 合并了所有对 Mob 类的扩展。
 * <p>
 * 功能：
 * <ul>
 *   <li>大小系统（DATA_SIZE / 自定义缩放 / 巨人 NBT）</li>
 *   <li>AI 目标过滤（同类不互相攻击 / no_target NBT）</li>
 *   <li>坐骑移动预处理（serverAiStep 注入）</li>
 *   <li>巨型破坏（缩放 ≥ 3 的生物移动时摧毁方块）</li>
 *   <li>僵尸 AI 调度（ZombieAiScheduler）+ 坐骑移动</li>
 *   <li>大脑初始化事件（BrainInitEvent）</li>
 *   <li>存档读写</li>
 * </ul>
 */
@Mixin(Mob.class)
public abstract class MobMixinSet extends LivingEntity implements IMobSizeMutable {

    /**
     * Synced float holding the custom scale; it is registered on MobMixinSet.class, so all Mob
     * subclasses share this one key, which onDefineSynchedData defines before any read or write.
     */
    @Unique
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.m_135353_(MobMixinSet.class, EntityDataSerializers.f_135029_);
    /**
     * Holds the latest BrainInitEvent posted by m_5490_ or m_8075_; each call replaces it, so
     * after m_8075_ it holds the Post event.
     */
    @Unique
    private BrainInitEvent<Mob> solsanor$event;

    protected MobMixinSet(EntityType<? extends LivingEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    // ==================== IMobSizeMutable 实现 ====================

    @Override
    public void solsanor$setCustomScale(float scale) {
        // Stores the scale in the synced entry and then calls m_6210_ so the new value takes
        // effect at once; m_6972_ reads it back through solsanor$getCustomScale.
        this.f_19804_.m_135381_(DATA_SIZE, scale);
        this.m_6210_();
    }

    @Override
    @Unique
    public float solsanor$getCustomScale() {
        // Falls back to the neutral scale 1.0 when m_285897_ returns false for DATA_SIZE.
        if (!this.f_19804_.m_285897_(DATA_SIZE)) return 1.0f;
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    @Override
    public void m_7350_(@NotNull EntityDataAccessor<?> key) {
        // Inherited handling runs first; only a change to DATA_SIZE additionally calls m_6210_, so
        // a scale arriving through synced data resizes the mob just as solsanor$setCustomScale
        // does.
        super.m_7350_(key);
        if (DATA_SIZE.equals(key)) {
            this.m_6210_();
        }
    }

    @Override
    public @NotNull EntityDimensions m_6972_(@NotNull Pose pPose) {
        // A custom scale takes priority over the giant_size flag: a scale of 0.5 returns the
        // original dimensions scaled by 0.5 even when giant_size is present. A scale of exactly
        // 1.0, zero or a negative value falls through, and then the giant_size key doubles the
        // size; without that key the original dimensions come back.
        EntityDimensions original = super.m_6972_(pPose);
        float currentScale = solsanor$getCustomScale();
        if (currentScale != 1.0f && currentScale > 0) {
            return original.m_20388_(currentScale);
        }
        if ((Object) this instanceof Mob mob && mob.getPersistentData().m_128441_(ModUtils.KeyWraps("giant_size"))) {
            return original.m_20388_(2.0f);
        }
        return original;
    }

    // ==================== 数据初始化 ====================

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void onDefineSynchedData(CallbackInfo ci) {
        // Gives DATA_SIZE its start value of 1.0 at the end of defineSynchedData, so a mob with no
        // saved scale reads 1.0 and m_6972_ leaves its size alone.
        this.f_19804_.m_135372_(DATA_SIZE, 1.0f);
    }

    // ==================== AI 目标过滤 ====================

    @Inject(method = "getTarget", at = @At("RETURN"), cancellable = true)
    private void onSetTarget(CallbackInfoReturnable<LivingEntity> cir) {
        // Filters the value getTarget returns rather than the stored target: the stored target is
        // kept, but callers see null when it has the same m_6095_ type as this mob or when the
        // no_target key is in persistent data.
        LivingEntity target = cir.getReturnValue();
        if (target == null) return;
        Mob mob = (Mob) (Object) this;
        // 同类生物不互相攻击
        if (mob.m_6095_() == target.m_6095_()) {
            cir.setReturnValue(null);
            return;
        }
        // no_target NBT 标签
        if (mob.getPersistentData().m_128441_(ModUtils.KeyWraps("no_target"))) {
            cir.setReturnValue(null);
        }
    }

    // ==================== 坐骑移动：预热 ====================

    @Inject(method = "serverAiStep", at = @At("HEAD"))
    private void solsanor$prepareMountedMovement(CallbackInfo ci) {
        // Runs MountedMovement.prepare ahead of the original serverAiStep body.
        MountedMovement.prepare((Mob) (Object) this);
    }

    // ==================== 僵尸 AI + 巨人破坏 ====================

    @Inject(method = "tick", at = @At("TAIL"))
    public void onTick(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        // Everything below needs f_46443_ to be false and m_20194_ to be non-null; the later
        // ServerLevel casts depend on this early return.
        if (mob.m_9236_().f_46443_ || mob.m_20194_() == null) return;
        // 巨人破坏逻辑（大型生物移动时摧毁方块）
        float scale = solsanor$getCustomScale();
        // Block destruction needs a scale of at least 3.0, m_6084_ to be true, and f_19797_ to be
        // a multiple of 5; a scale of 2.9 never destroys anything.
        if (scale >= 3.0f && mob.m_6084_() && mob.f_19797_ % 5 == 0) {
            double speedSq = mob.m_20184_().m_165925_();
            // A mob that is standing still does nothing here: the value from
            // m_20184_().m_165925_() must exceed 0.001.
            if (speedSq > 0.001) {
                ServerLevel serverLevel = (ServerLevel) mob.m_9236_();
                AABB boundingBox = mob.m_20191_();
                // The x and z bounds of the box are widened by 0.2 on each side, and both y bounds
                // are shifted up by 0.5; for example, a box with min y 64.0 and max y 66.0 gives
                // 64.5 and 66.5 before conversion by Mth.m_14107_.
                int minX = Mth.m_14107_(boundingBox.f_82288_ - 0.2), maxX = Mth.m_14107_(boundingBox.f_82291_ + 0.2);
                int minY = Mth.m_14107_(boundingBox.f_82289_ + 0.5), maxY = Mth.m_14107_(boundingBox.f_82292_ + 0.5);
                int minZ = Mth.m_14107_(boundingBox.f_82290_ - 0.2), maxZ = Mth.m_14107_(boundingBox.f_82293_ + 0.2);
                int destroyedCount = 0, MAX_DESTROY_PER_TICK = 16;

                BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
                RandomSource rand = serverLevel.m_213780_();
                scan:
                for (int x = minX; x <= maxX; x++) {
                    for (int y = minY; y <= maxY; y++) {
                        for (int z = minZ; z <= maxZ; z++) {
                            // The labeled break leaves all three loops once 16 blocks have been
                            // removed in this pass.
                            if (destroyedCount >= MAX_DESTROY_PER_TICK) break scan;
                            mutablePos.m_122178_(x, y, z);
                            BlockState blockState = serverLevel.m_8055_(mutablePos);
                            // The checks here and on the next lines each leave a position
                            // untouched, and a skipped position does not count toward the cap.
                            if (blockState.m_60795_() || blockState.m_60819_().m_76170_()) continue;
                            float destroySpeed = blockState.m_60800_(serverLevel, mutablePos);
                            if (destroySpeed < 0) continue;
                            if (blockState.m_204336_(BlockTags.f_13070_) || blockState.m_60713_(Blocks.f_50125_)) continue;
                            if (blockState.m_60827_() == SoundType.f_56745_ && !blockState.m_60838_(serverLevel, mutablePos)) continue;
                            // A random draw made separately for each block decides the path: below
                            // 0.1 the removal goes through m_46953_ with the mob passed in;
                            // otherwise level event 2001 is raised and the block is replaced by
                            // the default state of Blocks.f_50016_. Both paths count once toward
                            // the cap.
                            boolean dropItems = rand.m_188501_() < 0.1F;
                            if (dropItems) {
                                serverLevel.m_46953_(mutablePos, true, mob);
                            } else {
                                serverLevel.m_46796_(2001, mutablePos, Block.m_49956_(blockState));
                                serverLevel.m_7731_(mutablePos, Blocks.f_50016_.m_49966_(), 2 | 32);
                            }
                            destroyedCount++;
                        }
                    }
                }
            }
        }
        // The zombie logic is skipped when m_21525_ is true; MountedMovement.shareTarget runs
        // before the target is read here.
        if (mob instanceof Zombie && !mob.m_21525_()) {
            MountedMovement.shareTarget(mob);
            LivingEntity target = mob.m_5448_();
            // A target that fails m_6084_, sits in another level, reports m_5833_, or is a Player
            // with m_7500_ is cleared through m_6710_(null) and treated as absent for the rest of
            // this tick.
            if (target != null && (!target.m_6084_() || target.m_9236_() != mob.m_9236_() || target.m_5833_()
                    || target instanceof Player player && player.m_7500_())) {
                mob.m_6710_(null);
                target = null;
            }
            @SuppressWarnings("unchecked") Brain<Mob> brain = (Brain<Mob>) mob.m_6274_();
            // Memory f_26372_ mirrors the filtered target on every pass: it is erased when there
            // is no target and set otherwise, so brain behaviours never see a target dropped
            // above.
            if (target == null) {
                brain.m_21936_(MemoryModuleType.f_26372_);
            } else {
                brain.m_21879_(MemoryModuleType.f_26372_, target);
            }
            // Brain ticking is gated by ZombieAiScheduler.shouldTick, while MountedMovement.tick
            // runs whether or not the brain ticked.
            if (ZombieAiScheduler.shouldTick(mob)) brain.m_21865_((ServerLevel) mob.m_9236_(), mob);
            MountedMovement.tick(mob);
        }
    }

    // ==================== 大脑初始化事件 ====================

    @Override
    protected Brain.@NotNull Provider<Mob> m_5490_() {
        // Posts a Pre BrainInitEvent so listeners can supply a Brain.Provider; a non-null provider
        // from the event replaces the inherited one, otherwise super.m_5490_() is used.
        Mob mob = (Mob) (Object) this;
        solsanor$event = new BrainInitEvent<>(mob, AllSyncValue.Instance, EventPase.Pre);
        MinecraftForge.EVENT_BUS.post(solsanor$event);
        if (solsanor$event.getBrainProvider() != null) return solsanor$event.getBrainProvider();
        @SuppressWarnings("unchecked") Brain.Provider<Mob> provider = (Brain.Provider<Mob>) super.m_5490_();
        return provider;
    }

    @Override
    protected @NotNull Brain<?> m_8075_(@NotNull Dynamic<?> dynamic) {
        // Builds the brain from m_5490_(), so the Pre event fires here as well, then posts a Post
        // event whose supplier yields this same brain. The brain is returned no matter what
        // listeners do.
        Mob mob = (Mob) (Object) this;
        Brain<Mob> brain = m_5490_().m_22073_(dynamic);
        solsanor$event = new BrainInitEvent<>(mob, () -> brain, AllSyncValue.Instance, EventPase.Post);
        MinecraftForge.EVENT_BUS.post(solsanor$event);
        return brain;
    }

    // ==================== 存档读写 ====================

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void onAddAdditionalSaveData(CompoundTag pCompound, CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        // When f_46443_ is false, zombies run ZombieVirtualInventory.flushForSave first, and only
        // then is m_6426_ of their persistent data written under ForgeData.
        if (!mob.m_9236_().f_46443_) {
            if (mob instanceof Zombie) {
                ZombieVirtualInventory.flushForSave(mob);
                pCompound.m_128365_("ForgeData", mob.getPersistentData().m_6426_());
            }
        }
        // The scale is written only when it differs from 1.0; on load, a missing tag leaves the
        // defined default of 1.0, so the round trip still gives 1.0.
        float currentScale = solsanor$getCustomScale();
        if (currentScale != 1.0f) {
            pCompound.m_128350_("solsanor_custom_scale", currentScale);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void onReadAdditionalSaveData(CompoundTag pCompound, CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        // Loading clears per-mob state held by RangedCombatHelper, ShieldCombatHelper,
        // ZombieAiScheduler and TacticalSwapBehavior and removes the path_building_active key, so
        // a reloaded mob starts those behaviours afresh.
        RangedCombatHelper.clear(mob);
        ShieldCombatHelper.clear(mob);
        ZombieAiScheduler.remove(mob);
        TacticalSwapBehavior.cleanup(mob);
        mob.getPersistentData().m_128473_(ModUtils.KeyWraps("path_building_active"));
        // The scale is restored only if solsanor_custom_scale exists with tag type 5; it goes
        // through solsanor$setCustomScale, so m_6210_ runs too.
        if (pCompound.m_128425_("solsanor_custom_scale", 5)) {
            float savedScale = pCompound.m_128457_("solsanor_custom_scale");
            solsanor$setCustomScale(savedScale);
        }
    }
}
