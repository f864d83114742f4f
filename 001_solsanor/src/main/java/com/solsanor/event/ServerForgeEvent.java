/*
 * Hooks the mod's server-side gameplay into the Forge event bus with static handlers: spawn
 * replacement and a one-off clone spawn, zombie brain and goal setup, per-tick zombie upkeep,
 * explosion and friendly-fire protection, revival and money changes on death, and the overworld's
 * day, event-mode and weather cycle. The handlers share a few static fields. lastMode and
 * lastCalendarDay let the server tick spot changes between ticks, and manualWeatherLevel carries a
 * parsed weather command from onCommand to the next level tick. onServerStarting resets this
 * state. onEntityJoinLevel and onEntityLeaveLevel pair their per-rule entity counts through
 * processEntity, while most other work goes to helper classes gated by ConfigData switches.
 */
package com.solsanor.event;

import com.solsanor.api.BossIntegration;
import com.solsanor.api.EodAPI;
import com.solsanor.client.render.font.EodMutableComponent;
import com.solsanor.command.Command;
import com.solsanor.compat.tacz.TaczCombatCompat;
import com.solsanor.compat.zombieanimals.ZombieAnimalsCompat;
import com.solsanor.config.ConfigAutoReload;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.EventCalendar;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.event.data.OverrideMirageSavedData;
import com.solsanor.event.helper.AttributeHelper;
import com.solsanor.event.helper.BloodMoonHealthHelper;
import com.solsanor.event.helper.DropsHelper;
import com.solsanor.event.helper.FastTerrainChanger;
import com.solsanor.event.helper.FireImmunityHelper;
import com.solsanor.event.helper.GameTimeHelper;
import com.solsanor.event.helper.IndependentEventScheduler;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.event.helper.UndeadFreezeHelper;
import com.solsanor.event.helper.armor.ArmorHelper;
import com.solsanor.event.helper.earhquake.EarthquakeHelper;
import com.solsanor.event.helper.spawer.RuleTracker;
import com.solsanor.event.helper.spawer.SpawnerHelper;
import com.solsanor.event.helper.tool.ToolHelper;
import com.solsanor.event.helper.weapon.WeaponHelper;
import com.solsanor.event.register.BrainInitEvent;
import org.com.bunkercore.registry.build.BunkerCoreChunkTickerEvent;
import org.com.bunkercore.registry.build.BunkerCoreGoalInitEvent;
import com.solsanor.level.async.AsyncTaskManager;
import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.BrainMovementGoal;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.goal.MobProjectileCleaner;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.goal.RevivalTotemHandler;
import com.solsanor.level.goal.ShieldCombatHelper;
import com.solsanor.level.goal.ZombieAiScheduler;
import com.solsanor.level.goal.brains.AvoidBreakingBrickBehavior;
import com.solsanor.level.goal.brains.BarkerVehicleBehavior;
import com.solsanor.level.goal.brains.BreakBlockBehavior;
import com.solsanor.level.goal.brains.BuildFollowBehavior;
import com.solsanor.level.goal.brains.ClimbBehavior;
import com.solsanor.level.goal.brains.EatGoldenAppleBehavior;
import com.solsanor.level.goal.brains.EquipFromChestBehavior;
import com.solsanor.level.goal.brains.FlyRidingBehavior;
import com.solsanor.level.goal.brains.FollowBehavior;
import com.solsanor.level.goal.brains.FollowBreakBlockBehavior;
import com.solsanor.level.goal.brains.JumpAttackBehavior;
import com.solsanor.level.goal.brains.JumpBehavior;
import com.solsanor.level.goal.brains.NearestAttackTargetBehavior;
import com.solsanor.level.goal.brains.PathBuildingBehavior;
import com.solsanor.level.goal.brains.PickupEquipmentBehavior;
import com.solsanor.level.goal.brains.PlaceUseTntBehavior;
import com.solsanor.level.goal.brains.PotionThrowBehavior;
import com.solsanor.level.goal.brains.RangedAttackBehavior;
import com.solsanor.level.goal.brains.SensoryTrackerBehavior;
import com.solsanor.level.goal.brains.StageGatedBehavior;
import com.solsanor.level.goal.brains.SwimBehavior;
import com.solsanor.level.goal.brains.TNTBombBehavior;
import com.solsanor.level.goal.brains.TacticalSwapBehavior;
import com.solsanor.level.goal.brains.UltimateDispenserAttackBehavior;
import com.solsanor.level.goal.brains.UseFishingBehavior;
import com.solsanor.level.goal.brains.UsePearlsBehavior;
import com.solsanor.level.goal.brains.UseShieldBehavior;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.RegisterEffect;
import com.solsanor.level.register.RegisterEntity;
import com.solsanor.level.register.entity.FlyingEntity;
import com.solsanor.level.register.entity.OverrideMirageZombie;
import com.solsanor.level.register.entity.item.entity.ThrownTNTEntity;
import com.solsanor.level.register.entity.item.entity.ZombieFriendlyTippedArrow;
import com.solsanor.network.Network;
import com.solsanor.network.packer.s2c.SyncValueDataPacker;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.tools.RuleCacheUtils;
import com.solsanor.utils.type.EventPase;
import com.solsanor.utils.type.LevelTimeType;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.CropGrowthHandler;
import com.solsanor.weather.EnvironmentManager;
import com.solsanor.weather.SeasonManager;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.SleepingTimeCheckEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.talent.TalentCostHandler;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ServerForgeEvent {
    /**
     * Event mode seen at the end of the previous server tick. onTickServerTick compares
     * AllSyncValue.Instance.mode against it and sends an EVENT update when they differ. It is
     * reset to NONE at server start, so any other mode on the first tick also triggers an update.
     */
    private static ModeEventType lastMode = ModeEventType.NONE;
    /**
     * Calendar cycle recorded on the previous server tick. Long.MIN_VALUE is a sentinel meaning no
     * tick has run yet, and it forces the first tick to send a day or night time update.
     */
    private static long lastCalendarDay = Long.MIN_VALUE;

    /**
     * Runs at LOWEST priority, after the other listeners, and its early returns skip spawns they
     * already cancelled or denied. A zombie may be swapped for the one-off mirage clone, and a
     * non-zombie may be replaced by a configured type. Zombies that keep their spawn get armor.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobSpawnFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // The ServerLevel casts further down depend on this early exit.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        } else if (event.isSpawnCancelled()) {
            return;
        } else if (event.getResult() == Event.Result.DENY) {
            return;
        } else {
            Mob originalMob = event.getEntity();
            CompoundTag persistentData = originalMob.getPersistentData();
            // Mobs carrying either apoth key in persistent data are left untouched, and they also
            // skip the zombie armor step at the end.
            if (!persistentData.m_128441_("apoth.boss") && !persistentData.m_128441_("apoth.miniboss")) {
                // Mobs tagged giant_mob_generated or prevent_replacement are never swapped.
                // Replacements and the mirage add prevent_replacement themselves, so their own
                // nested finalize-spawn pass cannot replace them again.
                boolean isSpecialSpawn = originalMob.m_19880_().contains("giant_mob_generated") || originalMob.m_19880_().contains("prevent_replacement");
                // Replacement applies only to NATURAL spawns in a dimension SpawnerHelper enables.
                // The nested onFinalizeSpawn calls below use CONVERSION, which also fails this
                // test.
                boolean allowNaturalReplacement = event.getSpawnType() == MobSpawnType.NATURAL && SpawnerHelper.isDimensionEnabled((ServerLevel)originalMob.m_9236_());
                // The mirage path needs the feature switch, a natural spawn, and a Zombie that is
                // not already an OverrideMirageZombie.
                if (ConfigData.isModeEnable("override_mirage_spawn_enable") && !isSpecialSpawn && originalMob instanceof Zombie && !(originalMob instanceof OverrideMirageZombie) && allowNaturalReplacement) {
                    ServerLevel mirageLevel = (ServerLevel)originalMob.m_9236_();
                    OverrideMirageSavedData mirageData = OverrideMirageSavedData.get(mirageLevel);
                    // the mirage clone only ever spawns once per save
                    if (!mirageData.spawned && mirageLevel.m_213780_().m_188501_() < 0.01F) {
                        // The draw below 0.01 gives about a one-in-a-hundred chance for each
                        // eligible zombie spawn, as long as the saved flag is unset. The clone
                        // copies the original's position and rotation, is tagged against
                        // replacement, and goes through Forge's finalize-spawn before any
                        // placement check.
                        OverrideMirageZombie mirage = RegisterEntity.OVERRIDE_MIRAGE_ZOMBIE.get().m_20615_(mirageLevel);
                        if (mirage != null) {
                            mirage.m_7678_(originalMob.m_20185_(), originalMob.m_20186_(), originalMob.m_20189_(), originalMob.m_146908_(), originalMob.m_146909_());
                            mirage.m_20049_("prevent_replacement");
                            ForgeEventFactory.onFinalizeSpawn(mirage, mirageLevel, mirageLevel.m_6436_(mirage.m_20183_()), MobSpawnType.CONVERSION, null, null);
                            AABB mirageBox = mirage.m_20191_();
                            // Placement needs the clone to still pass its own checks after
                            // finalize-spawn, since another listener may have cancelled it. Its
                            // bounding box must lie between the level's m_141937_ and m_151558_
                            // heights, and the level's m_45786_ and m_6857_().m_61935_ checks must
                            // accept it.
                            boolean canPlace = !mirage.m_213877_() && mirage.m_6084_() && !mirage.isSpawnCancelled() && mirageBox.f_82289_ >= (double)mirageLevel.m_141937_() && mirageBox.f_82292_ <= (double)mirageLevel.m_151558_() && mirageLevel.m_45786_(mirage) && mirageLevel.m_6857_().m_61935_(mirageBox);
                            // Only after a successful add is the flag set and m_77762_ called on
                            // the saved data. Then both cancel flags are set, so the original
                            // zombie does not enter the level.
                            if (canPlace && mirageLevel.m_7967_(mirage)) {
                                mirageData.spawned = true;
                                mirageData.m_77762_();
                                event.setSpawnCancelled(true);
                                event.setCanceled(true);
                                ModUtils.log("Override Mirage \u5206\u8eab\u5df2\u751f\u6210\u4e8e " + mirage.m_20183_() + "\uff08\u5168\u5b58\u6863\u4ec5\u6b64\u4e00\u6b21\uff09");
                                return;
                            }
                            // On any failed check, m_146870_ is called on the unplaced clone and
                            // the original zombie spawns normally. The flag stays unset, so a
                            // later zombie spawn can try again.
                            mirage.m_146870_();
                        }
                    }
                }

                // Configurable replacement for non-zombie mobs only. Zombies skip this block and
                // go on to the armor step.
                if (!isSpecialSpawn && ConfigData.isModeEnable("replace_entity") && allowNaturalReplacement && !(originalMob instanceof Zombie)) {
                    EntityType<?> currentEntityType = originalMob.m_6095_();
                    // only the first rule listing this entity type is used
                    Map.Entry<String, String> matchedEntry = null;
                    // Each key is expanded with getEntitiesSmart, so one key can cover several
                    // entity types. Which entry counts as first follows the map's iteration order.
                    Iterator iterator = ConfigData.commonConfigData.replace_.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>)iterator.next();
                        List<EntityType<?>> entityTypesToReplace = ModUtils.getEntitiesSmart(entry.getKey());
                        if (entityTypesToReplace.contains(currentEntityType)) {
                            matchedEntry = entry;
                            break;
                        }
                    }

                    // The replace_entity_chance roll happens only after a match, so unmatched mobs
                    // never roll it.
                    if (matchedEntry != null && ConfigData.CheckProbabilityFloat("replace_entity_chance")) {
                        List<EntityType<?>> replacementTypes = ModUtils.getEntitiesSmart(matchedEntry.getValue());
                        if (!replacementTypes.isEmpty()) {
                            // When the value expands to several types, only the first is used. For
                            // example, a value covering three types always spawns the first of
                            // them.
                            EntityType<?> replacementType = replacementTypes.get(0);
                            Entity newEntity = replacementType.m_20615_(originalMob.m_9236_());
                            // A replacement that is not a Mob ends the handler, and the original
                            // spawn goes ahead.
                            if (!(newEntity instanceof Mob)) {
                                return;
                            } else {
                                Mob newMob = (Mob)newEntity;
                                newMob.m_7678_(originalMob.m_20185_(), originalMob.m_20186_(), originalMob.m_20189_(), originalMob.m_146908_(), originalMob.m_146909_());
                                // The new mob is tagged as spawner-generated and protected from
                                // replacement. It then inherits every tag of the original, such as
                                // a rule_id_ tag, which processEntity counts when the mob joins.
                                newMob.m_20049_("spawner_system_generated");
                                newMob.m_20049_("prevent_replacement");
                                for (String tag : originalMob.m_19880_()) {
                                    newMob.m_20049_(tag);
                                }

                                ServerLevel world = (ServerLevel)originalMob.m_9236_();
                                // Runs Forge finalize-spawn on the replacement with CONVERSION
                                // type. This re-enters this handler, where prevent_replacement and
                                // the non-NATURAL type stop any further swap.
                                ForgeEventFactory.onFinalizeSpawn(newMob, world, world.m_6436_(newMob.m_20183_()), MobSpawnType.CONVERSION, null, null);
                                AABB box = newMob.m_20191_();
                                // On top of the checks used for the mirage, m_46832_ must accept
                                // the block range spanned by the bounding box before the mob is
                                // added.
                                if (!newMob.m_213877_() && !newMob.isSpawnCancelled() && newMob.m_6084_() && !(box.f_82289_ < (double)world.m_141937_()) && !(box.f_82292_ > (double)world.m_151558_()) && world.m_6857_().m_61935_(box) && world.m_46832_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_)) && world.m_45786_(newMob)) {
                                    // m_8860_ is skipped when the mob already counts as added.
                                    // Either way, the next check confirms the mob is in the world
                                    // before the original is dropped.
                                    if (!newMob.isAddedToWorld()) {
                                        world.m_8860_(newMob);
                                    }

                                    if (newMob.isAddedToWorld() && !newMob.m_213877_()) {
                                        // Records the swap with SpawnerHelper, then cancels the
                                        // original spawn through both flags the event offers.
                                        SpawnerHelper.recordReplacement(originalMob, newMob);
                                        event.setSpawnCancelled(true);
                                        event.setCanceled(true);
                                        return;
                                    }

                                    // The add did not stick, so m_146870_ is called on the
                                    // replacement. With the event left uncancelled, the original
                                    // mob spawns.
                                    newMob.m_146870_();
                                    return;
                                } else {
                                    newMob.m_146870_();
                                    return;
                                }
                            }
                        }
                    }
                }

                // Zombies that were not turned into the mirage get their equipment from
                // ArmorHelper.
                if (originalMob instanceof Zombie) {
                    Zombie zombie = (Zombie)originalMob;
                    ArmorHelper.armor(zombie);
                }

            } else {
                return;
            }
        }
    }

    /**
     * Adds BrainMovementGoal to a zombie's goal selector at priority -1 when
     * BunkerCoreGoalInitEvent fires for it.
     */
    @SubscribeEvent
    public static void onEntityGoalRegister(BunkerCoreGoalInitEvent event) {
        if (event.pLivingEntity instanceof Zombie) {
            Zombie zombie = (Zombie)event.pLivingEntity;
            event.pGoalSelector.m_25352_(-1, new BrainMovementGoal(zombie));
        }
    }

    /**
     * Static fields live as long as the process. Without this reset, a second server started in
     * the same process would inherit the previous run's mode, calendar day and async tasks, and
     * the first tick would not behave like a fresh start.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerAboutToStartEvent event) {
        AsyncTaskManager.reset();
        AllSyncValue.Instance.reset();
        lastMode = ModeEventType.NONE;
        lastCalendarDay = Long.MIN_VALUE;
    }

    /**
     * Reads the config once the server is up. It then publishes the calendar saved with the
     * m_129783_ level and lets ZombieAnimalsCompat ensure its gamerule.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ConfigData.readData();
        LevelDataSava.get(event.getServer().m_129783_()).calendar.publish();
        ZombieAnimalsCompat.ensureRiseGamerule(event.getServer());
    }

    /** Level of a parsed /weather command, whose new durations the weather override reads next tick. */
    private static ServerLevel manualWeatherLevel;

    /**
     * The level is taken from the command source and read by onTickLevelTick. The trailing space
     * in the prefix means "weather clear" matches, while a longer command word starting with
     * "weather" does not. A second weather command before that tick overwrites the first.
     */
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // A command with a syntax error leaves the reader short of its end and changes no weather.
        if (!event.getParseResults().getReader().canRead() && event.getParseResults().getReader().getString().startsWith("weather "))
            manualWeatherLevel = event.getParseResults().getContext().getSource().m_81372_();
    }

    /**
     * Runs on both phases. START handles a pending weather command and per-level upkeep,
     * SpawnerHelper.checkRules sees both phases, and END may start an earthquake.
     */
    @SubscribeEvent
    public static void onTickLevelTick(TickEvent.LevelTickEvent event) {
        // Matching the exact level object means a weather command in one dimension is handled only
        // on that dimension's tick. Clearing the field afterwards makes it run once per command.
        if (event.phase == TickEvent.Phase.START && event.level == manualWeatherLevel) {
            EnvironmentManager.onManualWeatherCommand(manualWeatherLevel);
            manualWeatherLevel = null;
        }
        if (event.phase == TickEvent.Phase.START && !event.level.f_46443_) {
            RuleCacheUtils.cache.performCount(event.level);
            // ConfigAutoReload is driven only from the Level.f_46428_ level, so it runs once per
            // server tick instead of once per dimension.
            if (event.level.m_46472_() == Level.f_46428_) {
                ConfigAutoReload.serverTick(event.level.m_7654_());
            }
        }

        // Called for every level and both phases; any phase or side filtering is left to
        // SpawnerHelper.
        SpawnerHelper.checkRules(event);

        if (event.phase == TickEvent.Phase.END && !event.level.m_5776_() && event.level instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel)event.level;
            // An earthquake needs all of these: the Level.f_46428_ key, the day switch, EARTHQUAKE
            // as the current mode, the earthquake switch, a game time that is a multiple of 20,
            // and EarthquakeHelper's own permission. So there is at most one attempt every 20
            // ticks.
            if (serverLevel.m_46472_() == Level.f_46428_ && ConfigData.isDayEnable("enable") && AllSyncValue.Instance.mode == ModeEventType.EARTHQUAKE && ConfigData.isModeEnable("earthquake_enable") && serverLevel.m_46467_() % 20L == 0L && EarthquakeHelper.canTriggerEarthquake(serverLevel)) {
                List<ServerPlayer> players = serverLevel.m_6907_();
                if (!players.isEmpty()) {
                    // Each attempt goes ahead with 0.7 chance. A random player is the reference
                    // point, and one of two equally likely placements is used.
                    float chance = 0.7F;
                    if (serverLevel.m_213780_().m_188501_() < chance) {
                        BlockPos epicenter;
                        // Far placement gives each axis its own sign and a distance of 100 plus a
                        // draw bounded by 300. For example, draws of 50 and 199 with signs + and -
                        // give offsets (150, -299), so neither axis is ever closer than 100.
                        if (serverLevel.m_213780_().m_188499_()) {
                            int playerCount = players.size();
                            int playerIndex = serverLevel.m_213780_().m_188503_(playerCount);
                            ServerPlayer player = players.get(playerIndex);
                            int hDir = serverLevel.m_213780_().m_188499_() ? 1 : -1;
                            int hDistance = 100 + serverLevel.m_213780_().m_188503_(300);
                            int offsetX = hDir * hDistance;
                            hDir = serverLevel.m_213780_().m_188499_() ? 1 : -1;
                            hDistance = 100 + serverLevel.m_213780_().m_188503_(300);
                            int offsetZ = hDir * hDistance;
                            epicenter = player.m_20183_().m_7918_(offsetX, 0, offsetZ);
                        } else {
                            // Near placement uses a random angle on a circle whose radius is 50
                            // plus 50 times a draw. For example, angle 0 and a draw of 0.5 give
                            // radius 75 and offsets (75, 0). The int cast truncates toward zero.
                            ServerPlayer player = players.get(serverLevel.m_213780_().m_188503_(players.size()));
                            BlockPos playerPos = player.m_20183_();
                            double angle = serverLevel.m_213780_().m_188500_() * 2.0 * Math.PI;
                            double safeRadius = 50.0 + serverLevel.m_213780_().m_188500_() * 50.0;
                            int offsetX = (int)(Math.cos(angle) * safeRadius);
                            int offsetZ = (int)(Math.sin(angle) * safeRadius);
                            epicenter = playerPos.m_7918_(offsetX, 0, offsetZ);
                        }

                        // The epicenter is used only if m_46805_ accepts it. Its Y is replaced by
                        // the WORLD_SURFACE height, and the intensity is 3.5 plus three times a
                        // draw, so a draw of 0.5 gives 5.0.
                        if (serverLevel.m_46805_(epicenter)) {
                            int surfaceY = serverLevel.m_6924_(Heightmap.Types.WORLD_SURFACE, epicenter.m_123341_(), epicenter.m_123343_());
                            BlockPos finalEpicenter = new BlockPos(epicenter.m_123341_(), surfaceY, epicenter.m_123343_());
                            float intensity = 3.5F + serverLevel.m_213780_().m_188501_() * 3.0F;
                            EarthquakeHelper.triggerEarthquake(serverLevel, finalEpicenter, intensity);
                        }
                    }
                }
            }
        }

    }

    /**
     * LOWEST priority without receiveCanceled, so joins cancelled by earlier listeners never reach
     * this handler and are never counted. Each living entity gets its attributes, and zombies get
     * a virtual inventory when the day and goal switches are on.
     */
    @SubscribeEvent(
            priority = EventPriority.LOWEST
    )
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        if (entity instanceof LivingEntity living) {
            AttributeHelper.attribute(living);
        }
        if (entity instanceof Zombie zombie) {
            if (ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("goal_enable")) {
                RevivalTotemHandler.initZombieInventory(zombie);
            }
        }
        // Each join increments the counters of its rule tags. onEntityLeaveLevel makes the matching
        // decrement, so the counts track entities currently in the level.
        processEntity(event.getEntity(), true);
    }

    /**
     * Decrements rule counters for every leaving entity. When the level's m_5776_ is false, it
     * also removes a leaving zombie from each per-entity tracker, so those maps hold no entries
     * for it.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        processEntity(event.getEntity(), false);
        if (event.getEntity() instanceof Zombie) {
            Zombie zombie = (Zombie)event.getEntity();
            if (!event.getLevel().m_5776_()) {
                AsyncTaskManager.cancelAllForEntity(zombie);
                GoalTracker.unregister(zombie);
                SensoryTrackerBehavior.REGISTRY.remove(zombie.m_20148_());
                TacticalSwapBehavior.cleanup(zombie);
                RangedCombatHelper.clear(zombie);
                ShieldCombatHelper.clear(zombie);
                ZombieAiScheduler.remove(zombie);
                BlockBreakHelper.clearMemory(zombie);
                BlockBreakHelper.clearCollisionTracking(zombie);
                BlockBreakHelper.clearStuckTracking(zombie);
                BreakBlockBehavior.clearLocksForMob(zombie);
                PathBuildingBehavior.clearState(zombie);
                ActionArbiter.remove(zombie);
                // The virtual inventory is removed only when m_213877_ reports true. Otherwise it
                // is kept, so a zombie that joins again still finds it.
                if (zombie.m_213877_()) {
                    ZombieVirtualInventory.cleanupInventory(zombie);
                }
            }
        }

    }

    /**
     * Brain setup happens in two phases. Pre swaps in a brain provider with the memory types these
     * behaviors use, and Post installs the behavior list.
     */
    @SubscribeEvent
    public static void onBrainInit(BrainInitEvent<Mob> event) {
        if (event.getEntity() instanceof Zombie && !event.getEntity().m_9236_().f_46443_) {
            if (event.getPase().equals(EventPase.Pre)) {
                // Three mod memory types plus three vanilla ones; the second list passed is empty.
                event.setBrainProvider(Brain.m_21923_(List.of((MemoryModuleType) ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), (MemoryModuleType)ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(), (MemoryModuleType)ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), MemoryModuleType.f_26372_, MemoryModuleType.f_26370_, MemoryModuleType.f_26371_), List.of()));
            }

            // Pre ends here, and no phase other than Post adds behaviors.
            if (!event.getPase().equals(EventPase.Post)) {
                return;
            }

            // The list order is kept when the behaviors are wrapped and registered below.
            List<Behavior<? super Mob>> behaviors = new ArrayList<>();
            behaviors.add(new AvoidBreakingBrickBehavior());
            behaviors.add(new SwimBehavior(1.0));
            behaviors.add(new PickupEquipmentBehavior());
            behaviors.add(new TacticalSwapBehavior());
            behaviors.add(new EatGoldenAppleBehavior());
            behaviors.add(new JumpAttackBehavior());
            // The chest-equip behavior gets the EquipChestMob config values, or an empty list
            // while the config or that map is null, so brain init does not fail before the config
            // is loaded.
            behaviors.add(new EquipFromChestBehavior(8, 1.2, ConfigData.commonConfigData != null && ConfigData.commonConfigData.EquipChestMob != null ? ConfigData.commonConfigData.EquipChestMob.values().stream().toList() : List.of()));
            behaviors.add(new FollowBreakBlockBehavior(8, 1.2));
            behaviors.add(new NearestAttackTargetBehavior(16.0, 16.0));
            behaviors.add(new UseShieldBehavior(32.0, List.of(ModUtils.getItemID(Items.f_42411_), ModUtils.getItemID(Items.f_42713_))));
            behaviors.add(new FollowBehavior(0.8));
            behaviors.add(new BarkerVehicleBehavior());
            behaviors.add(new JumpBehavior());
            behaviors.add(new PotionThrowBehavior());
            behaviors.add(new UsePearlsBehavior());
            behaviors.add(new PlaceUseTntBehavior(16.0F, 5));
            behaviors.add(new RangedAttackBehavior(1.0, 30, 16.0F));
            behaviors.add(new UseFishingBehavior(30));
            behaviors.add(new BreakBlockBehavior());
            behaviors.add(new BuildFollowBehavior());
            behaviors.add(new TNTBombBehavior());
            behaviors.add(new FlyRidingBehavior());
            behaviors.add(new ClimbBehavior());
            // The extra attack behavior is added only when ModUtils.isloadMod reports tacz loaded.
            if (ModUtils.isloadMod("tacz")){
                behaviors.add(TaczCombatCompat.attackBehavior());
            }
            behaviors.add(new UltimateDispenserAttackBehavior());
            // The same PathBuildingBehavior instance is registered with GoalTracker. That lets
            // onLivingTick fetch it through getOrCreatePathGoalFromZombie and trigger builds
            // outside the brain. GoalTracker.unregister on leave or death drops it.
            PathBuildingBehavior builder = new PathBuildingBehavior();
            behaviors.add(builder);
            GoalTracker.registerBehavior(event.getEntity(), builder);

            // The sensory tracker is stored in REGISTRY under the zombie's m_20148_ key, and
            // onEntityLeaveLevel removes that entry.
            SensoryTrackerBehavior sensory = new SensoryTrackerBehavior();
            behaviors.add(sensory);
            SensoryTrackerBehavior.REGISTRY.put(event.getEntity().m_20148_(), sensory);
            // Each behavior is wrapped in StageGatedBehavior. The wrapped list is registered at
            // priority 0 under Activity.f_37978_, and that activity is passed to m_21926_.
            List<StageGatedBehavior> gated = behaviors.stream().map(StageGatedBehavior::new).toList();
            event.getBrain().m_21891_(Activity.f_37978_, 0, ImmutableList.copyOf(gated));
            event.getBrain().m_21926_(List.of(Activity.f_37978_));
        }
    }
    /**
     * Moves one RuleTracker counter for each tag starting with rule_id_. For example, the tag
     * rule_id_night names the rule night, and an entity with two such tags moves two counters.
     * Entities outside a ServerLevel are skipped.
     */
    private static void processEntity(Entity entity, boolean isJoining) {
        if (!(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }
        for (String tag : entity.m_19880_()) {
            if (tag.startsWith("rule_id_")) {
                String ruleName = tag.substring("rule_id_".length());
                if (isJoining) {
                    RuleTracker.getOrCreate((ServerLevel) entity.m_9236_(), ruleName).incrementCurrent();
                } else {
                    RuleTracker.getOrCreate((ServerLevel) entity.m_9236_(), ruleName).decrementCurrent();
                }
            }
        }
    }

    /**
     * On each save of the Level.f_46428_ level, m_77762_ is called on its LevelDataSava. Saves of
     * other levels are ignored.
     */
    @SubscribeEvent
    public static void onLevelSave(LevelEvent.Save event) {
        if (event.getLevel() instanceof ServerLevel level) {
            if (level.m_46472_() == Level.f_46428_) {
                LevelDataSava data = LevelDataSava.get(level);
                data.m_77762_();
            }
        }
    }

    /**
     * Drops SpawnerHelper and RuleTracker state for the unloading level. After a reload, rule
     * counts build up again from rule_id_ tags as entities join.
     */
    @SubscribeEvent
    public static void onSpawnLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel) {
            ServerLevel level = (ServerLevel) event.getLevel();
            SpawnerHelper.clear(level);
            RuleTracker.clear(level);
        }
    }

    /**
     * On load of the Level.f_46428_ level, its saved data is fetched and m_77762_ is called on it.
     * SimpleWeightListHelper registers its loot lists only when the day switch is on, and
     * onLivingDrops later reads them through getLoot.
     */
    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel) {
            ServerLevel level = (ServerLevel) event.getLevel();
            if (level.m_46472_() == Level.f_46428_) {
                LevelDataSava data = LevelDataSava.get(level);
                data.m_77762_();
                if (ConfigData.isDayEnable("enable")) {
                    SimpleWeightListHelper.register();
                }
            }
        }
    }

    /**
     * HIGHEST priority, so the buyback cancels a lethal hit before other damage listeners act.
     * recordBloodMoonDamage does not receive cancelled events, so it never records that hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer) event.getEntity();
            float damageAmount = event.getAmount();
            float currentHealth = player.m_21223_();
            // A hit counts as lethal when currentHealth minus the damage is at or below zero; for
            // example, 3 health and 3 damage qualifies. Outside hardcore the handler returns and
            // the hit goes through.
            if (currentHealth - damageAmount <= 0) {
                EconomyComponent money = EodAPI.moneyOf(player);
                float currentMoney = money.getMoneyValue();
                boolean isHardcore = player.m_9236_().m_6106_().m_5466_();
                if (!isHardcore) {
                    return;
                }
                // hardcore players can pay part of their money to survive a lethal hit
                if (currentMoney >= ConfigData.commonConfigData.Limit_min_Setting) {
                    // The cost is a share of the whole balance, not a fixed price. With 1000 money
                    // and Limit_Setting 0.3, the player pays 300 and keeps 700. Limit_min_Setting
                    // is only the entry threshold.
                    float cost = currentMoney * ConfigData.commonConfigData.Limit_Setting;
                    money.setMoneyValue(money.getMoneyValue()-cost);
                    event.setCanceled(true);
                    // The player is left at 2 health with blood moon tracking cleared and f_20919_
                    // reset, gets two effects, hears a sound, and sees the cost truncated to an
                    // int. TalentCostHandler.sendSync then syncs the player.
                    BloodMoonHealthHelper.clear(player);
                    player.m_21153_(2.0F);
                    player.f_20919_ = 0;
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 0));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2));
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.2F);
                    player.m_213846_(Component.m_237113_("§c§l[ 极限救赎 ] §6支付了 " + (int)cost + " 金钱免除死亡！"));
                    TalentCostHandler.sendSync(player);
                }
            }
        }

    }

    /**
     * LOWEST priority without receiveCanceled, so it records only damage that got past every other
     * listener uncancelled.
     */
    @SubscribeEvent(
            priority = EventPriority.LOWEST
    )
    public static void recordBloodMoonDamage(LivingDamageEvent event) {
        BloodMoonHealthHelper.recordDamage(event.getEntity(), event.getAmount());
    }

    /**
     * HIGHEST priority with receiveCanceled, so blood moon tracking is cleared on every death
     * event. This includes deaths that onLivingDeath later cancels through a revival.
     */
    @SubscribeEvent(
            priority = EventPriority.HIGHEST,
            receiveCanceled = true
    )
    public static void clearBloodMoonHealthOnDeath(LivingDeathEvent event) {
        BloodMoonHealthHelper.clear(event.getEntity());
    }

    /**
     * A totem use clears the same tracking. Because this handler does not receive cancelled
     * events, a totem use cancelled earlier leaves the tracking in place.
     */
    @SubscribeEvent(
            priority = EventPriority.LOWEST
    )
    public static void clearBloodMoonHealthOnTotem(LivingUseTotemEvent event) {
        BloodMoonHealthHelper.clear(event.getEntity());
    }

    /**
     * A datapack sync clears the zombie scheduler and the armor and weapon caches, and has
     * AttributeHelper clear and rebuild its cache.
     */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        ZombieAiScheduler.clear();
        AttributeHelper.clearAndBuildCache();
        ArmorHelper.clearCache();
        WeaponHelper.clearCache();
    }

    /**
     * Does the same cache reset as a datapack sync. Dirty virtual inventories are then flushed
     * before AsyncTaskManager shuts down.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ZombieAiScheduler.clear();
        AttributeHelper.clearAndBuildCache();
        ArmorHelper.clearCache();
        WeaponHelper.clearCache();
        ZombieVirtualInventory.flushAllDirty();
        AsyncTaskManager.shutdown();
    }

    /**
     * First layer of the zombie explosion protection. For a zombie-caused explosion, zombies are
     * taken out of the affected list, so the explosion does not process them.
     */
    @SubscribeEvent
    public static void onZombieTntExplosion(ExplosionEvent.Detonate event) {
        if (!isZombieCausedExplosion(event.getExplosion())) {
            return;
        }
        List<Entity> affected = event.getAffectedEntities();
        List<Entity> protectedZombies = affected.stream()
                .filter(e -> e instanceof Zombie)
                .toList();

        if (protectedZombies.isEmpty()) {
            return;
        }

        // removeAll edits the event's own list in place. The log reports how many were removed and
        // where the explosion happened.
        affected.removeAll(protectedZombies);
        ModUtils.log("[TNT保护] 僵尸爆炸：已将 {} 个僵尸移出伤害列表（位置 {}）",
                protectedZombies.size(), event.getExplosion().getPosition());
    }

    /**
     * Second layer: cancels hurt to a zombie when the source entity counts as zombie-caused,
     * covering hurt events that reach a zombie with such a source.
     */
    @SubscribeEvent
    public static void onZombieTntHurt(LivingHurtEvent event) {
        if (!isZombieCausedExplosionSource(event.getSource().m_7640_())) {
            return;
        }
        if (!(event.getEntity() instanceof Zombie)) {
            return;
        }
        ModUtils.log("[TNT保护] 拦截僵尸爆炸对 {} 的伤害 {}",
                event.getEntity().m_7755_().getString(), event.getAmount());
        event.setCanceled(true);
    }

    /**
     * True for thrown TNT entities, for any zombie, and for primed TNT whose m_19749_ is a zombie.
     * A null source passes none of the instanceof tests and gives false.
     */
    private static boolean isZombieCausedExplosionSource(@Nullable Entity source) {
        if (source instanceof ThrownTNTEntity) {
            return true;
        }
        if (source instanceof Zombie) {
            return true;
        }
        return source instanceof PrimedTnt primed && primed.m_19749_() instanceof Zombie;
    }

    /**
     * Applies the same rule to the entity returned by the explosion's m_253049_.
     */
    private static boolean isZombieCausedExplosion(Explosion explosion) {
        return isZombieCausedExplosionSource(explosion.m_253049_());
    }

    /**
     * Per-entity tick upkeep, in this order: blood moon health and attributes for every living
     * entity, sun and fire handling, freeze clearing, zombie inventory, tools, equipment and path
     * building, then blood moon effects and acid rain.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }


        LivingEntity livingEntity = event.getEntity();
        long gameTime = livingEntity.m_9236_().m_46467_();
        BloodMoonHealthHelper.tick(livingEntity);
        AttributeHelper.tickUpdateAttributes(livingEntity);
        // Sun immunity needs the day switch, the immune_sun day flag and the immune_sun_enable
        // entry of enableConfigData.
        if (ConfigData.isDayEnable("enable")&&ConfigData.isDayEnable("immune_sun")) {
            if (livingEntity instanceof Zombie) {
                Zombie sunImmuneZombie = (Zombie)livingEntity;
                var immuneSunSwitch = ConfigData.enableConfigData.Data.get("immune_sun_enable");
                if (immuneSunSwitch.enable){
                    if (sunImmuneZombie.m_6060_()) {
                        sunImmuneZombie.m_20095_();
                    }

                    sunImmuneZombie.m_7311_(0);
                }

            }
        }

        if (UndeadFreezeHelper.isUndead(livingEntity)) {
            UndeadFreezeHelper.clearFrozen(livingEntity);
        }

        if (livingEntity instanceof Zombie) {
            Zombie fireImmuneZombie = (Zombie)livingEntity;
            if (FireImmunityHelper.isImmune(fireImmuneZombie)) {
                FireImmunityHelper.extinguish(fireImmuneZombie);
            }
        }

        if (livingEntity instanceof Zombie) {
            Zombie zombie = (Zombie)livingEntity;
            // Covers zombies that had no virtual inventory when they joined, for example because
            // the switches were off at the time.
            if (!ZombieVirtualInventory.hasInventory(zombie)) {
                if (ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("goal_enable")) {
                    RevivalTotemHandler.initZombieInventory(zombie);
                }
            }

            if (!zombie.m_21525_() && ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("goal_enable")) {
                // Spreads tool refreshes over 20 ticks by entity id. A zombie with id 47 refreshes
                // when game time modulo 20 is 7. floorMod keeps negative ids in the 0 to 19 range.
                if (gameTime % 20L == (long)Math.floorMod(zombie.m_19879_(), 20)) {
                    RevivalTotemHandler.refreshMiningTools(zombie);
                }
            }

            RevivalTotemHandler.tickRevival(zombie);
            ArmorHelper.tickUpdateArmor(livingEntity);
            WeaponHelper.tickUpdateWeapon(livingEntity);
            ToolHelper.tickUpdateTool(livingEntity);
            // Path-building checks run every 10 ticks per zombie, offset by id; id 23 runs when
            // game time modulo 10 is 3. The nested checks skip a zombie that is already building,
            // was deferred by PathShareManager, is switching equipment, can engage at range, lacks
            // a live target passing the m_5833_ and m_7500_ checks, rides or is ridden, or holds
            // an ATTACK_TARGET_BLOCK_POS memory.
            if (ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("goal_enable") && !zombie.m_21525_() && ConfigData.isDayEnable("place_block") && ConfigData.isModeEnable("place_block_enable") && gameTime % 10L == (long)(zombie.m_19879_() % 10)) {
                PathBuildingBehavior pathGoal = GoalTracker.getOrCreatePathGoalFromZombie(zombie);
                if (pathGoal != null) {
                    if (!pathGoal.isWorking(zombie)) {
                        if (!PathShareManager.wasDeferred(zombie)) {
                            if (!EquipmentActionLock.isSwitching(zombie)) {
                                if (!RangedCombatHelper.canEngageTarget(zombie)) {
                                    LivingEntity target = zombie.m_5448_();
                                    if (target != null && target.m_6084_() && !target.m_5833_() && (!(target instanceof Player) || !((Player)target).m_7500_())) {
                                        if (!zombie.m_20159_() && !zombie.m_20160_() && !(zombie.m_20202_() instanceof FlyingEntity)) {
                                            if (!zombie.m_6274_().m_21874_((MemoryModuleType)ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) {
                                                Path path = zombie.m_21573_().m_26570_();
                                                BlockPos zombiePos = zombie.m_20183_();
                                                BlockPos targetPos = target.m_20183_();
                                                double xDiff = zombie.m_20185_() - target.m_20185_();
                                                double zDiff = zombie.m_20189_() - target.m_20189_();
                                                double horizontalDistSqr = xDiff * xDiff + zDiff * zDiff;
                                                int verticalDist = Math.abs(zombiePos.m_123342_() - targetPos.m_123342_());
                                                // A build starts in any of three cases. There is no
                                                // path, or m_77392_ is true for it. The path's
                                                // m_77407_ is above 3.0. Or the target is within 3.5
                                                // blocks horizontally (12.25 is 3.5 squared) but
                                                // more than 2 blocks away vertically; dx 2 and dz 2
                                                // give 8, and a height gap of 3 triggers.
                                                boolean noPath = path == null || path.m_77392_();
                                                boolean pathTooShort = path != null && path.m_77407_() > 3.0;
                                                boolean verticalGap = horizontalDistSqr <= 12.25 && verticalDist > 2;
                                                if (noPath || pathTooShort || verticalGap) {
                                                    pathGoal.triggerBuildSequence(zombie, targetPos);
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Undead allies from ZombieAnimalsCompat share the zombies' boost, and players get the
        // curse instead. Each effect is removed once the mode is no longer BLOOD.
        boolean undeadFaction = livingEntity instanceof Zombie || ZombieAnimalsCompat.isUndeadAlly(livingEntity);
        if (undeadFaction) {
            if (AllSyncValue.Instance.mode == ModeEventType.BLOOD) {
                MobEffectInstance activeEffect = livingEntity.m_21124_(RegisterEffect.BLOOD_MOON_BOOST.get());
                if (activeEffect == null) {
                    // The boost is added with duration -1 only when absent, so it is not stacked
                    // or reapplied every tick.
                    livingEntity.m_7292_(new MobEffectInstance(RegisterEffect.BLOOD_MOON_BOOST.get(), -1, 0, false, false, true));
                }
            } else if (livingEntity.m_21023_(RegisterEffect.BLOOD_MOON_BOOST.get())) {
                livingEntity.m_21195_(RegisterEffect.BLOOD_MOON_BOOST.get());
            }
        } else if (livingEntity instanceof Player) {
            boolean isCreativeOrSpectatorPlayer = livingEntity instanceof Player && (((Player)livingEntity).m_7500_() || ((Player)livingEntity).m_5833_());
            if (AllSyncValue.Instance.mode == ModeEventType.BLOOD && !isCreativeOrSpectatorPlayer) {
                // Curse strength follows the moon phase. 4 - |4 - phase| gives 0 at phase 0, 2 at
                // phases 2 and 6, and 4 at phase 4. The effect is replaced only when it is missing
                // or has another amplifier.
                int moonPhase = AllSyncValue.Instance.moonPhase();
                int distanceToNewMoon = 4 - Math.abs(4 - moonPhase);
                int targetAmplifier = distanceToNewMoon;
                MobEffectInstance activeEffect = livingEntity.m_21124_(RegisterEffect.BLOOD_MOON_CURSE.get());
                if (activeEffect == null || activeEffect.m_19564_() != targetAmplifier) {
                    livingEntity.m_7292_(new MobEffectInstance(RegisterEffect.BLOOD_MOON_CURSE.get(), -1, targetAmplifier, false, false, true));
                }
            } else if (livingEntity.m_21023_(RegisterEffect.BLOOD_MOON_CURSE.get())) {
                livingEntity.m_21195_(RegisterEffect.BLOOD_MOON_CURSE.get());
            }
        }
        // Acid rain is applied to every living entity that reaches this point, after the effect
        // handling.
        EnvironmentManager.applyAcidRainDamage(livingEntity);


    }

    /**
     * During a blood moon, sleeping is denied unless dimensionConfigData.sleep allows it. The
     * denial message is broadcast to the whole server each time the check fires.
     */
    @SubscribeEvent
    public static void onSleepingTimeCheck(SleepingTimeCheckEvent event) {
        if (ConfigData.isDayEnable("enable") && event.getEntity() instanceof ServerPlayer player) {
            if (!player.m_9236_().f_46443_) {
                if (AllSyncValue.Instance.mode.equals(ModeEventType.BLOOD) && !ConfigData.dimensionConfigData.sleep) {
                    event.setResult(Event.Result.DENY);
                    String langKey = "solsanor.blood.sleep";
                    // The text comes from the language entry solsanor.blood.sleep, with its Player
                    // variable filled in with the player's name.
                    EodMutableComponent sleepDenyMsg = new EodMutableComponent(Language.m_128107_().m_6834_(langKey));
                    sleepDenyMsg.registerVariable("Player", player.m_5446_().getString());
                    ModUtils.broadcast(player.m_20194_(), sleepDenyMsg.toMinecraftMutable());
                }
            }
        }
    }

    /**
     * Three independent cancel checks, each skipped when the level's f_46443_ flag is set: fire
     * damage to fire-immune zombies, sources in the f_268419_ tag hitting undead, and
     * RevivalTotemHandler's immunity rule.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!event.getEntity().m_9236_().f_46443_ && event.getEntity() instanceof Zombie) {
            Zombie fireImmuneZombie = (Zombie)event.getEntity();
            if (FireImmunityHelper.isImmune(fireImmuneZombie) && FireImmunityHelper.isFireDamage(event.getSource())) {
                event.setCanceled(true);
                FireImmunityHelper.extinguish(fireImmuneZombie);
            }
        }

        if (!event.getEntity().m_9236_().f_46443_ && UndeadFreezeHelper.isUndead(event.getEntity()) && event.getSource() != null && event.getSource().m_269533_(DamageTypeTags.f_268419_)) {
            event.setCanceled(true);
        }

        if (!event.getEntity().m_9236_().f_46443_ && event.getEntity() instanceof Zombie) {
            Zombie zombie = (Zombie)event.getEntity();
            if (RevivalTotemHandler.shouldImmuneDamage(zombie, event.getSource())) {
                event.setCanceled(true);
            }
        }

    }

    /**
     * Death handling runs in this order: kill conversion for any entity, zombie revival, cleanup
     * and a player reward for zombies that stay dead, a money penalty for dying players, then
     * GoalTracker removal for zombies.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        ZombieAnimalsCompat.tryConvertFromKill(entity, event.getSource());
        if (entity instanceof Zombie zombie) {
            boolean revived = false;
            // RevivalTotemHandler gets the first chance, and the held-item fallback rolls only if
            // it declines.
            if (RevivalTotemHandler.tryRevive(zombie)) {
                event.setCanceled(true);
                revived = true;
            }

            if (!revived) {
                // Fallback revival on a 0.5 roll consumes one Items.f_42747_ from the main hand,
                // or else the off hand. The zombie comes back at half its m_21233_ value (20 gives
                // 10), m_21219_ is called, and entity event byte 35 is sent.
                double reviveChance = 0.5;
                if (zombie.m_217043_().m_188501_() <= reviveChance) {
                    InteractionHand hand = null;
                    if (zombie.m_21120_(InteractionHand.MAIN_HAND).m_150930_(Items.f_42747_)) {
                        hand = InteractionHand.MAIN_HAND;
                    } else if (zombie.m_21120_(InteractionHand.OFF_HAND).m_150930_(Items.f_42747_)) {
                        hand = InteractionHand.OFF_HAND;
                    }

                    if (hand != null) {
                        event.setCanceled(true);
                        ItemStack totemStack = zombie.m_21120_(hand);
                        totemStack.m_41774_(1);
                        zombie.m_21153_(zombie.m_21233_() / 2.0F);
                        zombie.m_21219_();
                        zombie.m_9236_().m_7605_(zombie, (byte)35);
                        revived = true;
                    }
                }
            }

            // Only zombies that stay dead lose their virtual inventory and pending async tasks.
            if (!revived && !zombie.m_9236_().m_5776_()) {
                ZombieVirtualInventory.cleanupInventory(zombie);
                AsyncTaskManager.cancelAllForEntity(zombie);
                DamageSource source = event.getSource();
                // Player kills pay out with 0.45 chance. The amount is 0.5 plus a draw times 9.5,
                // rounded to two decimals; a draw of 0.123 gives 1.6685, which rounds to 1.67. The
                // message and sync follow only if tryAdd accepts the amount.
                if (source.m_7639_() instanceof ServerPlayer) {
                    ServerPlayer serverPlayer = (ServerPlayer)source.m_7639_();
                    RandomSource random = serverPlayer.m_9236_().f_46441_;
                    float chance = 0.45F;
                    if (random.m_188501_() <= chance) {
                        float minAmount = 0.5F;
                        float maxAmount = 10.0F;
                        float rawAmount = minAmount + random.m_188501_() * (maxAmount - minAmount);
                        float amount = (float)Math.round(rawAmount * 100.0F) / 100.0F;
                        EconomyComponent eodEco = EodAPI.moneyOf(serverPlayer);
                        if (eodEco.tryAdd(amount)) {
                            Component msg = Component.m_237113_(String.format("§a+§6%.2f §aEco", amount));
                            serverPlayer.m_5661_(msg, true);
                            TalentCostHandler.sendSync(serverPlayer);
                        }
                    }
                }
            }
        }

        // A dying player loses normal_Setting times their balance; 200 money at 0.05 loses 10 and
        // keeps 190. A balance of zero or less returns early.
        if (entity instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer) entity;
            float reductionPercent = ConfigData.commonConfigData.normal_Setting;
            EconomyComponent money = EodAPI.moneyOf(player);
            float currentMoney = money.getMoneyValue();
            if (currentMoney <= 0) {
                return;
            }
            float penalty = currentMoney * reductionPercent;
            money.setMoneyValue(money.getMoneyValue()-penalty);
            float remainingMoney = money.getMoneyValue();
            player.m_213846_(Component.m_237113_(String.format("§c[末日惩罚] §f由于你的死亡，资产减损 5%%：§e-%.2f §f，当前剩余：§6%.2f", penalty, remainingMoney)));
            TalentCostHandler.sendSync(player);
        }
        // This runs even when a revival above cancelled the death.
        if (event.getEntity() instanceof Zombie) {
            Zombie zombie = (Zombie)event.getEntity();
            if (!zombie.m_9236_().m_5776_()) {
                GoalTracker.unregister(zombie);
            }
        }

    }

    @SubscribeEvent
    public static void onTickPlayerTick(TickEvent.PlayerTickEvent event) {

    }

    /**
     * Sends the joining player a full snapshot of AllSyncValue, so their client matches the server
     * before the periodic broadcast in onTickServerTick.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!event.getEntity().m_9236_().f_46443_) {
            if (event.getEntity() instanceof ServerPlayer) {
                ServerPlayer player = (ServerPlayer)event.getEntity();
                Network.sendToPlayer(player, new SyncValueDataPacker(AllSyncValue.Instance.temperature, AllSyncValue.Instance.day, AllSyncValue.Instance.time, AllSyncValue.Instance.mode, AllSyncValue.Instance.isDay, true, AllSyncValue.Instance.nextNightMode, AllSyncValue.Instance.currentSeason));
            }

        }
    }

    /**
     * Extra drops are picked from SimpleWeightListHelper's loot using the dying entity's random
     * source. DropsHelper receives them together with the event's drop list.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (ConfigData.isDayEnable("enable")) {
            if (ConfigData.isModeEnable("entity_drop_enable")) {
                DropsHelper.INSTANCE.dropStings(SimpleWeightListHelper.getLoot().m_216820_(event.getEntity().m_217043_()), event.getDrops(), (ServerLevel)event.getEntity().m_9236_(), event.getEntity());
            }
        }
    }

    /**
     * Drives the overworld's calendar, event modes, seasons, weather, earthquakes and periodic
     * cleanup at the end phase. It also syncs shared values to every client on a fixed interval.
     */
    @SubscribeEvent
    public static void onTickServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.getServer() != null) {
            // MobProjectileCleaner ticks once per server tick, independent of the overworld checks
            // below.
            MobProjectileCleaner.tick();
        }
        if (event.getServer() != null && !event.getServer().m_129783_().m_5776_() && event.phase == TickEvent.Phase.END) {
            ServerLevel overworld = event.getServer().m_129783_();
            EventCalendar calendar = LevelDataSava.get(overworld).calendar;
            calendar.advance();
            // BossIntegration.unwrap runs before the scheduler and seasons, and
            // BossIntegration.apply runs after the terrain and earthquake steps, bracketing this
            // tick's updates.
            BossIntegration.unwrap(overworld);
            // The day flag and mode are captured before IndependentEventScheduler.tick, so any
            // change it makes this tick shows up as a transition.
            boolean wasDay = AllSyncValue.Instance.isDay;
            ModeEventType previousMode = AllSyncValue.Instance.mode;
            IndependentEventScheduler.tick(overworld);
            boolean isDay = AllSyncValue.Instance.isDay;
            long currentDay = calendar.cycle();
            SeasonManager.tickSeasonSystem(overworld);
            // A time update is sent on the first tick (the sentinel), on a new calendar cycle, or
            // when day and night flip; a tick where isDay goes from false to true sends one.
            if (lastCalendarDay == Long.MIN_VALUE || currentDay != lastCalendarDay || isDay != wasDay) {
                if (ConfigData.isDayEnable("enable")) {
                    // Moving from a blood moon night into day first sends a DAY update tagged with
                    // the old BLOOD mode, before the regular update.
                    if (isDay && !wasDay && previousMode == ModeEventType.BLOOD) {
                        GameTimeHelper.update(event.getServer(), overworld, AllSyncValue.Instance.day, LevelTimeType.DAY, true, previousMode, 0.0);
                    }

                    // Day updates always carry TIME mode, while night updates carry the current
                    // mode.
                    GameTimeHelper.update(event.getServer(), overworld, AllSyncValue.Instance.day, isDay ? LevelTimeType.DAY : LevelTimeType.NIGHT, isDay, isDay ? ModeEventType.TIME : AllSyncValue.Instance.mode, 0.0);
                }
            }

            // Any mode change since the last tick sends one EVENT update. This includes the first
            // tick after start, when lastMode is NONE and the mode is something else.
            if (AllSyncValue.Instance.mode != lastMode) {
                GameTimeHelper.update(event.getServer(), overworld, AllSyncValue.Instance.day, LevelTimeType.EVENT, isDay, AllSyncValue.Instance.mode, 0.0);
                lastMode = AllSyncValue.Instance.mode;
            }

            FastTerrainChanger.serverTickProcess(overworld);
            EarthquakeHelper.processActiveEarthquakes(event.getServer());
            BossIntegration.apply(overworld);
            if (overworld.m_46467_() % 10L == 0L) {
                // Global weather is handled when overworld game time is a multiple of 10.
                EnvironmentManager.manageGlobalWeather(overworld);
            }

            // Writes back the day flag read right after the scheduler ran, undoing any change the
            // later calls this tick made to it. Then it stores the cycle for the next comparison.
            AllSyncValue.Instance.isDay = isDay;
            lastCalendarDay = currentDay;
            if (overworld.m_46467_() % 20L == 0L) {
                // Every 20 ticks flushSomeDirty is called with 16. Whatever is still dirty at
                // shutdown is flushed by onServerStopped.
                ZombieVirtualInventory.flushSomeDirty(16);
            }

            CropGrowthHandler.tickCropGrowth(overworld);
            if (overworld.m_46467_() % 100L == 0L) {
                // Every 100 ticks finished tasks, expired path shares, arbiter entries and expired
                // inventory cache are purged, with the current game time passed where a helper
                // needs it.
                AsyncTaskManager.cleanupCompletedTasks();
                PathShareManager.clearExpired(overworld.m_46467_());
                ActionArbiter.cleanup(overworld.m_46467_());
                ZombieVirtualInventory.cleanupExpiredCache();
            }
        }

        // The max_time > 0 test avoids a modulo by zero. With max_time 200, every client gets a
        // sync when m_129921_ is 0, 200, 400 and so on.
        if (event.getServer() != null && event.phase == TickEvent.Phase.END && ConfigData.commonConfigData.max_time > 0 && event.getServer().m_129921_() % ConfigData.commonConfigData.max_time == 0) {
            Network.sendToALLClient(new SyncValueDataPacker(AllSyncValue.Instance.temperature, "", AllSyncValue.Instance.day, AllSyncValue.Instance.time, AllSyncValue.Instance.mode, AllSyncValue.Instance.isDay, true, AllSyncValue.Instance.nextNightMode, AllSyncValue.Instance.currentSeason));
        }

    }

    /**
     * Arrows shot by zombies pass through zombies and undead allies through SKIP_ENTITY, except
     * ZombieFriendlyTippedArrow, which hits as normal. Arrows from other owners and non-entity
     * hits are left alone.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getProjectile() instanceof AbstractArrow) {
            AbstractArrow projectile = (AbstractArrow)event.getProjectile();
            if (event.getRayTraceResult() instanceof EntityHitResult) {
                EntityHitResult hit = (EntityHitResult)event.getRayTraceResult();
                if (!(projectile.m_19749_() instanceof Zombie)) {
                    return;
                }

                Entity target = hit.m_82443_();
                if (target instanceof Zombie || ZombieAnimalsCompat.isUndeadAlly(target)) {
                    if (projectile instanceof ZombieFriendlyTippedArrow) {
                        return;
                    }

                    event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                }

                return;
            }

        }
    }

    @SubscribeEvent
    public static void onChunkTick(BunkerCoreChunkTickerEvent event) {
        // Environment ticking runs per chunk, skipped on the client side and for a null chunk; the
        // level comes from the chunk's m_62953_.
        if (!event.isClientSide() && event.getChunk() != null) {
            EnvironmentManager.tickEnvironmentInChunk((ServerLevel)event.getChunk().m_62953_(), event.getChunk());
        }
    }

    /**
     * Registers the command tree rooted at Command.root each time commands are registered.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Command.root);
    }
}
