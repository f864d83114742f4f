/*
 * Static bridge between this mod's shared sync state and an optional bosses mod. Boss-related
 * config and the calendar are exported as plain maps and arrays, and entity checks walk part
 * entities back to their parent. Methods from the eodbosses mod are looked up by reflection in a
 * nested holder and invoked through call, which returns false whenever that mod is absent. apply
 * and unwrap together swap the shared mode to BLOOD while a temporary dragon moon is active and
 * restore the mode saved in level data. unwrap is expected before apply, because apply records the
 * current mode as the one to restore.
 */
package com.solsanor.api;

import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.event.helper.GameTimeHelper;
import com.solsanor.event.helper.spawer.SpawnCleanup;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.network.Network;
import com.solsanor.network.packer.s2c.SyncValueDataPacker;
import com.solsanor.utils.type.LevelTimeType;
import com.solsanor.utils.type.ModeEventType;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class BossIntegration {
    /**
     * maximumDays is the largest non-negative endDay among non-null day configs, else 100. For
     * endDays 30, -1 and 60 it gives 60; with only negative values it falls back to 100.
     */
    public static Map<String, Object> snapshot() {
        return Map.of(
                "dragon", ConfigData.CorpseDragonData.toMap(),
                "bellColossus", ConfigData.BellColossusData.toMap(),
                "targeting", Map.of("Target", ConfigData.commonConfigData.Target),
                "enabled", ConfigData.isTemplateEnabled(),
                "maximumDays", ConfigData.dayConfigData.data.values().stream().filter(v -> v != null && v.endDay >= 0).mapToInt(v -> v.endDay).max().orElse(100));
    }

    public static Object[] calendar() {
        // Returns the current day and the mode's enum name, in that order; a null mode throws a
        // NullPointerException here.
        return new Object[]{AllSyncValue.Instance.day, AllSyncValue.Instance.mode.name()};
    }

    public static void narrate(ServerPlayer player, String key) {
        AllSyncValue s = AllSyncValue.Instance;
        // Pushes one sync packet to this single player, reusing the current temperature, day,
        // time, isDay and season, but carrying key as the second argument and NONE in both mode
        // slots.
        Network.sendToPlayer(player, new SyncValueDataPacker(s.temperature, key, s.day, s.time, ModeEventType.NONE, s.isDay, false, ModeEventType.NONE, s.currentSeason));
    }

    public static void discardUnadded(Entity entity) {
        SpawnCleanup.discardUnadded(entity);
    }

    public static void blockChanged(ServerLevel level, BlockPos pos) {
        PathShareManager.onBlockChanged(level, pos);
    }

    public static boolean isBoss(Entity entity) {
        while (entity instanceof PartEntity<?> part) entity = part.getParent();
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Only these three ids in the solsanor namespace count.
        return id != null && id.m_135827_().equals("solsanor")
                && Set.of("corpse_dragon", "adapted_corpse_dragon", "bell_colossus").contains(id.m_135815_());
    }

    private static final class OptionalApi {
        /**
         * The holder's fields are resolved on first access to OptionalApi, not when
         * BossIntegration loads. Without eodbosses each lookup yields null.
         */
        static final Method MOON = method("com.eodbosses.integration.BossRuntime", "temporaryMoon", ServerLevel.class);
        static final Method FRIENDLY = method("com.eodbosses.dragon.DragonFaction", "isFriendlyHit",
                Entity.class, Entity.class);

        static Method method(String owner, String name, Class<?>... args) {
            if (!ModList.get().isLoaded("eodbosses")) return null;
            // With eodbosses loaded, a missing class or method throws. This surfaces as an
            // initialization error on first access to the holder rather than quietly disabling the
            // feature.
            try { return Class.forName(owner).getMethod(name, args); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException("Incompatible Solsanor Bosses API", e); }
        }
    }

    private static boolean call(Method method, Object... args) {
        if (method == null) return false;
        // Only a returned Boolean.TRUE counts as true, so a null or non-Boolean result reads as
        // false. Exceptions thrown by the invoked method are wrapped too, since
        // InvocationTargetException is a ReflectiveOperationException.
        try { return Boolean.TRUE.equals(method.invoke(null, args)); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException("Boss integration failed", e); }
    }

    public static boolean isFriendlyHit(Entity target, Entity attacker) { return call(OptionalApi.FRIENDLY, target, attacker); }
    public static void unwrap(ServerLevel level) {
        // Restores the mode saved by apply, but only while the temporary dragon moon flag is set.
        if (AllSyncValue.Instance.temporaryDragonMoon) AllSyncValue.Instance.mode = LevelDataSava.get(level).dragonMoonUnderlying;
    }

    public static void apply(ServerLevel level) {
        boolean previous = AllSyncValue.Instance.temporaryDragonMoon;
        boolean active = call(OptionalApi.MOON, level);
        LevelDataSava legacy = LevelDataSava.get(level);
        // Any stored legacy dragon moon end time and scene are cleared on each call. The follow-up
        // call on the data runs only when something was cleared.
        if (legacy.dragonMoonUntil != 0L) { legacy.dragonMoonUntil = 0L; legacy.dragonMoonScene = new CompoundTag(); legacy.m_77762_(); }
        AllSyncValue.Instance.temporaryDragonMoon = active;
        if (active) {
            // The mode in effect before switching to BLOOD is kept in level data so unwrap can
            // restore it.
            LevelDataSava.get(level).dragonMoonUnderlying = AllSyncValue.Instance.mode;
            AllSyncValue.Instance.mode = ModeEventType.BLOOD;
        }
        // GameTimeHelper is notified only when the active flag flips, with the EVENT time type and
        // 0.0, so repeated calls in an unchanged state do nothing further.
        if (active != previous) GameTimeHelper.update(level.m_7654_(), level, AllSyncValue.Instance.day, LevelTimeType.EVENT, AllSyncValue.Instance.isDay, AllSyncValue.Instance.mode, 0.0);
    }
}
