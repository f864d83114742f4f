/*
 * Decides whether an animal killed by a zombie becomes its ZombieAnimals counterpart and, when it
 * does, replaces the entity in place. tryConvertFromKill first runs cheap checks, then the enable
 * switch, then the type mapping from zombieVariantOf, then the world rule read through
 * riseFromDeath, and last the configured chance roll. Only then does convert replace the animal,
 * and copyVariantData carries the animal's variant over to the new mob. The mod-loaded flag and
 * the two reflected methods are cached in static volatile fields shared by all calls.
 * ensureRiseGamerule turns the world rule on when the link is active and the rule reads false.
 */
package com.solsanor.compat.zombieanimals;

import com.solsanor.config.ConfigData;
import com.solsanor.utils.ModUtils;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * ZombieAnimals 联动。
 * <p>
 * 原版动物被僵尸击杀时，按配置概率将其转化为 ZombieAnimals 中对应的僵尸化生物
 * （id = {@code zombie_<原动物名>}，如 minecraft:wolf → zombieanimals:zombie_wolf）。
 * <p>
 * 运行期按模组是否加载判断（{@link ModList}），并经反射调用其内部类；未安装时整段不生效。
 */
public final class ZombieAnimalsCompat {
    /**
     * Namespace used both for the ModList check and for building and matching entity type ids.
     */
    public static final String MODID = "zombieanimals";

    /** Fine-grained ZombieAnimals IDs whose public registry name differs from zombie_ + vanilla name. */
    private static final Map<String, String> VARIANT_OVERRIDES =
            Map.of("polar_bear", "zombie_bear");

    /** 缓存：模组是否已加载，以及反射取得的方法。 */
    private static volatile Boolean loadedCache;
    /**
     * Both stay null until a reflective lookup succeeds; a failed lookup leaves them null, so the
     * next call looks the method up again.
     */
    private static volatile Method riseFromDeathMethod;
    private static volatile Method variantCopyMethod;

    private ZombieAnimalsCompat() {
    }

    /**
     * Queries ModList on the first call and returns the cached answer on every later call.
     */
    private static boolean loaded() {
        Boolean c = loadedCache;
        if (c == null) {
            c = ModList.get().isLoaded(MODID);
            loadedCache = c;
        }
        return c;
    }

    /** 联动启用（模组已装 + 配置开关）。 */
    public static boolean active() {
        // The mod check is cached, while the config switch is read again on each call.
        return loaded() && ConfigData.isModeEnable("zombieanimals_enable");
    }

    /** 实体是否为 ZombieAnimals 的生物（实体注册 ID 属于 zombieanimals 命名空间）。 */
    public static boolean isUndeadAlly(@Nullable Entity entity) {
        if (!loaded() || entity == null) {
            return false;
        }
        // Compares only the namespace of the entity type's registry key, so any type registered
        // under zombieanimals counts, whatever its path.
        return MODID.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135827_());
    }

    /**
     * 僵尸击杀动物 → ZombieAnimals 僵尸化联动。
     * @return 已完成转化时为 true
     */
    public static boolean tryConvertFromKill(@Nullable Entity victim, @Nullable DamageSource source) {
        // Rejects missing arguments, victims failing the two level and state checks, victims that
        // are not an Animal and sources whose m_7639_ result is not a Zombie, all before config or
        // reflection is touched.
        if (victim == null || source == null || victim.m_9236_().m_5776_() || victim.m_213877_()
                || !(victim instanceof Animal animal)
                || !(source.m_7639_() instanceof Zombie)) {
            return false;
        }
        if (!active() || !(victim.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        EntityType<?> variant = zombieVariantOf(animal.m_6095_());
        // The chance roll comes last, so it is only spent on kills that could actually convert; a
        // rule that cannot be read still passes, because riseFromDeath answers true on errors.
        if (variant == null || !riseFromDeath(level) || !ConfigData.CheckProbabilityFloat("zombieanimals_chance")) {
            return false;
        }
        return convert(level, animal, variant);
    }

    /**
     * 原版生物对应的僵尸化类型（{@code zombieanimals:zombie_<原名>}，个别名称见 VARIANT_OVERRIDES）。
     * 非原版生物或 ZombieAnimals 未注册该类型时返回 {@code null}。
     */
    @Nullable
    public static EntityType<?> zombieVariantOf(EntityType<?> victim) {
        if (!loaded()) {
            return null;
        }
        // Example: minecraft:cow gives the path zombie_cow and a lookup of
        // zombieanimals:zombie_cow, while minecraft:polar_bear hits the override and looks up
        // zombieanimals:zombie_bear.
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(victim);
        if (!"minecraft".equals(id.m_135827_())) {
            return null;
        }
        String path = VARIANT_OVERRIDES.getOrDefault(id.m_135815_(), "zombie_" + id.m_135815_());
        // A missing registry entry maps to null, which tryConvertFromKill treats as no conversion.
        return BuiltInRegistries.f_256780_.m_6612_(new ResourceLocation(MODID, path)).orElse(null);
    }

    /** 把动物就地转成僵尸化个体，拷贝变体数据并播放音效。 */
    private static boolean convert(ServerLevel level, Animal victim, EntityType<?> type) {
        Mob transformed;
        try {
            // The cast only satisfies the compiler; any Throwable thrown by the conversion call
            // makes the method report no conversion.
            @SuppressWarnings("unchecked")
            EntityType<? extends Mob> typed = (EntityType<? extends Mob>) type;
            transformed = victim.m_21406_(typed, false);
        } catch (Throwable t) {
            return false;
        }
        if (transformed == null) {
            return false;
        }
        // Variant data is copied after the new mob exists and before the sound plays, and a failed
        // copy does not undo the conversion.
        copyVariantData(victim, transformed);
        level.m_6263_(null, transformed.m_20185_(), transformed.m_20186_(), transformed.m_20189_(),
                SoundEvents.f_12616_, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.0F);
        return true;
    }

    /** 反射调用 ZombieAnimals 的 VariantCopy.apply(victim, zombie)。 */
    private static void copyVariantData(Animal victim, Mob zombie) {
        try {
            Method m = variantCopyMethod;
            if (m == null) {
                m = Class.forName("com.zombieanimals.event.VariantCopy").getMethod("apply", Mob.class, Mob.class);
                variantCopyMethod = m;
            }
            // Invoked with a null receiver, so apply must be static to succeed; failures are
            // swallowed and the zombie keeps the state it was created with.
            m.invoke(null, victim, zombie);
        } catch (Throwable ignored) {
            /* VariantCopy 不可用时忽略 */
        }
    }

    /**
     * 反射读取 {@code ZombieAnimalsRules.riseFromDeath(level)}——是否允许在 {@code level} 僵尸化。
     */
    public static boolean riseFromDeath(Level level) {
        if (!loaded()) {
            return false;
        }
        try {
            Method m = riseFromDeathMethod;
            if (m == null) {
                m = Class.forName("com.zombieanimals.ZombieAnimalsRules").getMethod("riseFromDeath", Level.class);
                riseFromDeathMethod = m;
            }
            Object r = m.invoke(null, level);
            // A Boolean result is returned as is; null or any other type counts as allowed.
            return !(r instanceof Boolean b) || b;
        } catch (Throwable t) {
            return true; // 无法读取时放行
        }
    }

    /**
     * 联动启用时，若世界规则 {@code zombieAnimalsRiseFromDeath} 未开启，则执行命令将其开为 true。
     */
    public static void ensureRiseGamerule(@Nullable MinecraftServer server) {
        if (server == null || !active()) {
            return;
        }
        ServerLevel overworld = server.m_129783_();
        // Only the overworld's rule is read; when it is already true, or cannot be read, no
        // command runs.
        if (riseFromDeath(overworld)) {
            return;
        }
        // Runs the gamerule command through the server's command handling, using a command source
        // obtained from the server, and then logs once.
        server.m_129892_().m_230957_(server.m_129893_(),
                "gamerule zombieAnimalsRiseFromDeath true");
        ModUtils.log("ZombieAnimals 联动：已开启世界规则 zombieAnimalsRiseFromDeath（僵尸击杀动物后僵尸化）");
    }
}
