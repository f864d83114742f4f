/*
 * Runs after each TaCZ bullet hole particle is built, reads two static int limits from TaCZ
 * Optimization's Config class by reflection, caps the new particle with the lifetime limit and
 * adds it to a shared queue. The queue is first pruned of particles for which m_107276_ is false,
 * and while it holds more than the count limit the oldest entry is removed and m_107274_ is called
 * on it.
 */
package org.com.bunkercore.mixin;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 按 TaCZ Optimization 的配置限制弹孔粒子的寿命和同时存在的数量。
 */
@Pseudo
@Mixin(targets = "com.tacz.guns.client.particle.BulletHoleParticle", remap = false)
public abstract class TaczBulletHoleCompatibilityMixin {
    @Unique private static final ConcurrentLinkedDeque<Particle> bunkercore$holes = new ConcurrentLinkedDeque<>();
    @Unique private static Field bunkercore$lifetime;
    /**
     * Volatile and assigned after bunkercore$lifetime, so a thread that sees it non-null also sees
     * the lifetime field.
     */
    @Unique private static volatile Field bunkercore$count;

    @Inject(
            method = "<init>(Lnet/minecraft/client/multiplayer/ClientLevel;DDDLnet/minecraft/core/Direction;Lnet/minecraft/core/BlockPos;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",
            at = @At("TAIL"),
            remap = false
    )
    private void bunkercore$capHoles(CallbackInfo callback) {
        try {
            if (bunkercore$count == null) {
                Class<?> limits = Class.forName("com.covalscy.tacz_optimization.Config");
                bunkercore$lifetime = limits.getField("bulletHoleMaxLifetime");
                bunkercore$count = limits.getField("maxBulletHoleCount");
            }

            Particle hole = (Particle) (Object) this;
            // getInt(null) works because both config fields are static.
            int lifetime = bunkercore$lifetime.getInt(null);
            int count = bunkercore$count.getInt(null);
            // A lifetime of zero or less leaves the particle's own value unchanged.
            if (lifetime > 0 && hole.m_107273_() > lifetime) {
                hole.m_107257_(lifetime);
            }

            synchronized (bunkercore$holes) {
                bunkercore$holes.removeIf(particle -> !particle.m_107276_());
                // A count of zero or less empties the queue and leaves the new particle untracked.
                if (count <= 0) {
                    bunkercore$holes.clear();
                    return;
                }
                bunkercore$holes.addLast(hole);
                // 超出上限时移除最早的弹孔
                while (bunkercore$holes.size() > count) {
                    // With count 3 and three live holes, adding a fourth makes the size 4, so one
                    // poll removes the oldest.
                    Particle oldest = bunkercore$holes.pollFirst();
                    if (oldest != null) {
                        oldest.m_107274_();
                    }
                }
            }
        } catch (ReflectiveOperationException exception) {
            // A missing class or field aborts particle construction with this exception.
            throw new IllegalStateException("Cannot read TaCZ Optimization particle limits", exception);
        }
    }
}
