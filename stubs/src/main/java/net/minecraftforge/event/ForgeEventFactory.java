// Stand-in for Forge's ForgeEventFactory (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;

/** Posts the Forge event for a game action and turns its outcome into the answer the game needs. */
public class ForgeEventFactory {
    /** Runs the mob's finalizeSpawn unless a listener cancels; returns its group data (null when cancelled). */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
                                                 MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
        // Listeners here cannot change difficulty, spawn data or tag; Forge's event carries them,
        // and finalizeSpawn gets the event's values.
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, spawnType);
        boolean canceled = MinecraftForge.EVENT_BUS.post(event);
        if (event.isSpawnCancelled()) mob.setSpawnCancelled(true);
        if (canceled) return null;
        return mob.m_6518_(level, difficulty, spawnType, spawnData, spawnTag);
    }

    /** DENY refuses, ALLOW accepts, DEFAULT asks whether the mob is not stuck in blocks or fluid. */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        MobSpawnEvent.PositionCheck event = new MobSpawnEvent.PositionCheck(mob, level, spawnType, null);
        MinecraftForge.EVENT_BUS.post(event);
        // DEFAULT asks only the obstruction check here; Forge also runs checkSpawnRules and lets
        // SPAWNER spawns pass.
        if (event.getResult() == Event.Result.DEFAULT) return mob.m_6914_(level);
        return event.getResult() == Event.Result.ALLOW;
    }

    /** The placement rule's own answer (defaultResult) stands; no listener here changes it. */
    public static boolean checkSpawnPlacements(EntityType<?> type, ServerLevelAccessor level, MobSpawnType spawnType,
                                               BlockPos pos, RandomSource random, boolean defaultResult) {
        // Posts nothing here; Forge posts a placement-check event whose result can override
        // defaultResult.
        return defaultResult;
    }

    /** ALLOW or DENY from a listener, otherwise the level's mobGriefing rule. */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        EntityMobGriefingEvent event = new EntityMobGriefingEvent(entity);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.DEFAULT) return level.m_46469_().m_46207_(GameRules.f_46132_);
        return event.getResult() == Event.Result.ALLOW;
    }

    /** True when no listener cancels the entity breaking the block. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return !MinecraftForge.EVENT_BUS.post(new LivingDestroyBlockEvent(entity, pos, state));
    }

    /** True when the hit must not be processed: cancelled, or the projectile passes the entity. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        ProjectileImpactEvent event = new ProjectileImpactEvent(projectile, ray);
        return MinecraftForge.EVENT_BUS.post(event) || event.getImpactResult() != ProjectileImpactEvent.ImpactResult.DEFAULT;
    }
}
