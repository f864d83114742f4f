/*
 * Lets PathShareManager throttle and share createPath results for zombies in a ServerLevel. The
 * HEAD hook either lets the original search run or cancels it with a shared path, which may be
 * null. When it lets the search run, it remembers a request that the RETURN hook hands to
 * PathShareManager.complete together with the computed path. The moveTo hook then turns down a
 * null path for a zombie that PathShareManager.wasDeferred reports, returning false. Other mobs
 * and non-server levels are left to the original code.
 */
package com.solsanor.mixin;

import com.solsanor.level.goal.PathShareManager;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.pathfinder.Path;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 寻路导航 Mixin — 僵尸寻路限流 + 路径共享。
 * <p>
 * 当 Zombie 的 {@link com.solsanor.level.goal.PathShareManager} 判定当前帧不应重算时，
 * 直接 cancel {@code createPath}，返回 null 或复用 cache（通过 Unique 字段 + 路径构建门控实现）。
 */
@Mixin(PathNavigation.class)
public abstract class PathNavigationMixin {

    @Shadow
    @Final
    protected Mob f_26494_;

    @Shadow
    protected Path f_26496_;

    @Shadow
    private BlockPos f_26509_;

    @Shadow
    private int f_26510_;

    @Shadow
    private float f_26511_;

    @Shadow
    protected abstract boolean m_7632_();

    @Shadow
    private void m_26565_() {
    }

    /**
     * Set only for a createPath call whose real search should be shared, and cleared at the start
     * of each call and after the RETURN hook, so complete never receives a request from an earlier
     * call.
     */
    @Unique
    private PathShareManager.Request solsanor$request;

    @Inject(
            method = "createPath(Ljava/util/Set;IZIF)Lnet/minecraft/world/level/pathfinder/Path;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void solsanor$reuseOrBudget(
            Set<BlockPos> targets,
            int offset,
            boolean upward,
            int accuracy,
            float range,
            CallbackInfoReturnable<net.minecraft.world.level.pathfinder.Path> cir
    ) {
        this.solsanor$request = null;
        if (!(this.f_26494_ instanceof Zombie) || !(this.f_26494_.m_9236_() instanceof ServerLevel)) {
            return;
        }

        // clearDeferred is called on every zombie createPath call, ahead of all the early returns
        // below.
        PathShareManager.clearDeferred(this.f_26494_);
        // Empty targets, a mob below m_141937_, m_7632_ returning false, or a current path that is
        // not m_77392_ and already aims at one of the targets all leave createPath to the original
        // code without asking PathShareManager.
        if (targets.isEmpty()) {
            return;
        }
        if (this.f_26494_.m_20186_() < this.f_26494_.m_9236_().m_141937_() || !this.m_7632_()) {
            return;
        }
        if (this.f_26496_ != null && !this.f_26496_.m_77392_() && targets.contains(this.f_26509_)) {
            return;
        }

        PathShareManager.Lookup lookup = PathShareManager.lookup(
                this.f_26494_,
                (PathNavigation) (Object) this,
                targets,
                offset,
                upward,
                accuracy,
                range,
                this.f_26511_
        );
        // When the manager asks for a real search, the request is kept for the RETURN hook and the
        // original method runs unchanged.
        if (lookup.shouldCompute()) {
            this.solsanor$request = lookup.request();
            return;
        }

        net.minecraft.world.level.pathfinder.Path cached = lookup.path();
        // A shared path with an m_77406_ position updates f_26509_ and f_26510_ and calls
        // m_26565_. The shared value, even null, is then returned and the original search is
        // skipped; because solsanor$request is null, complete is not called for it.
        if (cached != null && cached.m_77406_() != null) {
            this.f_26509_ = cached.m_77406_();
            this.f_26510_ = accuracy;
            this.m_26565_();
        }
        cir.setReturnValue(cached);
    }

    @Inject(
            method = "createPath(Ljava/util/Set;IZIF)Lnet/minecraft/world/level/pathfinder/Path;",
            at = @At("RETURN")
    )
    private void solsanor$rememberRoute(
            Set<BlockPos> targets,
            int offset,
            boolean upward,
            int accuracy,
            float range,
            CallbackInfoReturnable<net.minecraft.world.level.pathfinder.Path> cir
    ) {
        if (this.solsanor$request != null) {
            PathShareManager.complete(this.f_26494_, this.solsanor$request, cir.getReturnValue());
            this.solsanor$request = null;
        }
    }

    @Inject(method = "moveTo(Lnet/minecraft/world/level/pathfinder/Path;D)Z", at = @At("HEAD"), cancellable = true)
    private void solsanor$keepRouteWhenDeferred(net.minecraft.world.level.pathfinder.Path pPath, double pSpeed, org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
        // Returning false skips the original moveTo for a null path while the zombie is deferred,
        // so f_26496_ keeps the path being followed.
        if (pPath == null && PathShareManager.wasDeferred(this.f_26494_)) {
            cir.setReturnValue(false);
        }
    }
}
