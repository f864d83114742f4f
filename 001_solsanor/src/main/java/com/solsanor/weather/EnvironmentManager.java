/*
 * Runs three environment effects for the level that matches Level.f_46428_: acid-rain corrosion
 * and damage for living entities, a weather schedule with manual overrides and forced acid rain,
 * and random block conversion in chunks driven by temperature or acid rain. The entity path runs
 * from applyAcidRainDamage through isEntityInAcidRain and corrosionAmount. manageGlobalWeather
 * keeps a WeatherState for each level and copies the weather from before acid rain into
 * LevelDataSava, so it can be restored after a reload. The chunk path samples surface columns and
 * passes every block change to FastTerrainChanger.enqueueChange. The temperature paths share
 * getEffectiveTemp, which adds a daily swing to the synced temperature.
 */
package com.solsanor.weather;

import com.solsanor.compat.seasons.SeasonCompatibility;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.EventCalendar;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.event.helper.FastTerrainChanger;
import com.solsanor.level.register.RegisterBiomes;
import com.solsanor.level.register.RegisterDamageTypes;
import com.solsanor.level.register.items.CopperArmorMaterial;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.ModeEventType;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ServerLevelData;

public class EnvironmentManager {

    /**
     * Each key maps to the block it turns into under heat, so repeated hits move a block one step
     * along a chain (a key whose value is itself a key). Map.ofEntries throws at class
     * initialisation if a key appears twice, so a new entry must use a key not already present.
     */
    public static final Map<Block, Block> HOT_MAP = Map.ofEntries(
            Map.entry(Blocks.f_50440_, Blocks.f_50546_), Map.entry(Blocks.f_50195_, Blocks.f_50493_),
            Map.entry(Blocks.f_50599_, Blocks.f_50546_), Map.entry(Blocks.f_50493_, Blocks.f_49994_),
            Map.entry(Blocks.f_50546_, Blocks.f_220864_), Map.entry(Blocks.f_50069_, Blocks.f_50652_),
            Map.entry(Blocks.f_50652_, Blocks.f_49994_), Map.entry(Blocks.f_50126_, Blocks.f_49990_),
            Map.entry(Blocks.f_50125_, Blocks.f_50016_), Map.entry(Blocks.f_50127_, Blocks.f_50016_));

    /**
     * The cold counterpart of HOT_MAP, applied one step per hit in the same way.
     */
    public static final Map<Block, Block> COLD_MAP = Map.ofEntries(Map.entry(Blocks.f_49990_, Blocks.f_50126_),
            Map.entry(Blocks.f_50126_, Blocks.f_50354_), Map.entry(Blocks.f_50440_, Blocks.f_50546_),
            Map.entry(Blocks.f_50493_, Blocks.f_50546_), Map.entry(Blocks.f_49992_, Blocks.f_49994_));

    /**
     * All four conditions must hold: the level must match Level.f_46428_, the synced day must be 8
     * or later, the synced mode must be ACID_RAIN, and the config flag must be on.
     */
    public static boolean isAcidRainActive(Level level) {
        return level.m_46472_() == Level.f_46428_ &&
                AllSyncValue.Instance.day >= 8 &&
                AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN &&
                ConfigData.isModeEnable("acid_rain_enable");
    }

    /**
     * Checks the level first, so every level other than the acid-rain one returns false here.
     */
    public static boolean isEntityInAcidRain(LivingEntity entity) {
        Level level = entity.m_9236_();
        if (!isAcidRainActive(level) || !level.m_46471_())
            return false;
        BlockPos pos = entity.m_20183_();
        // The entity counts as exposed only when the motion-blocking heightmap at its column is at
        // or below its Y. A roof or leaves above it put the heightmap higher, and the entity is
        // then spared.
        if (level.m_45527_(pos) &&
                level.m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_())
            return true;
        return false;
    }

    public static boolean isVulnerable(LivingEntity entity) {
        return !entity.m_5825_();
    }

    /**
     * These are the only slots that are corroded or checked for worn armor, so items in the hand
     * never shield the wearer.
     */
    private static final EquipmentSlot[] ACID_ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };

    /**
     * The amount of durability taken from one armor piece each time a second falls due. For
     * example, leather loses 10 per second and copper loses 5.
     */
    private static final int LEATHER_RATE = 10;
    private static final int IRON_RATE = 20;
    private static final int COPPER_RATE = 5;
    private static final int UNKNOWN_RATE = 20;
    /**
     * Weather decisions run only on game times divisible by this value. It is also the shortest
     * delay preserveCurrentWeatherDuration will schedule.
     */
    private static final int WEATHER_EVAL_INTERVAL = 200;

    private static boolean isUnbreakable(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128471_("Unbreakable");
    }

    /**
     * Returns 0 for empty stacks, stacks whose tag sets Unbreakable, and items that are not
     * ArmorItem; any other item gets its rate from its material.
     */
    public static int corrosionAmount(ItemStack stack, boolean secondDue) {
        if (stack.m_41619_() || isUnbreakable(stack))
            return 0;
        if (!(stack.m_41720_() instanceof ArmorItem armor))
            return 0;
        return materialCorrosionAmount(armor.m_40401_(), secondDue);
    }

    /**
     * Known materials are matched by identity first. Gold, diamond and netherite always return 0,
     * and the others return their rate only when secondDue is true. Unknown materials are then
     * graded by comparing their defense values with the vanilla ones.
     */
    public static int materialCorrosionAmount(ArmorMaterial material, boolean secondDue) {
        if (material == ArmorMaterials.GOLD || material == ArmorMaterials.DIAMOND
                || material == ArmorMaterials.NETHERITE) {
            return 0;
        }
        if (material == CopperArmorMaterial.INSTANCE)
            return secondDue ? COPPER_RATE : 0;
        if (material == ArmorMaterials.LEATHER)
            return secondDue ? LEATHER_RATE : 0;
        if (material == ArmorMaterials.IRON)
            return secondDue ? IRON_RATE : 0;

        // A material whose defense matches gold for every type is immune even if its toughness is
        // low.
        if (matchesVanillaDefense(material, ArmorMaterials.GOLD)) {
            return 0;
        }
        // Materials with a toughness of 2 or more resist corrosion.
        if (material.m_6651_() >= 2.0f)
            return 0;
        // Iron-grade defense.
        if (matchesVanillaDefense(material, ArmorMaterials.IRON)) {
            return secondDue ? IRON_RATE : 0;
        }
        // Leather-grade defense.
        if (matchesVanillaDefense(material, ArmorMaterials.LEATHER)) {
            return secondDue ? LEATHER_RATE : 0;
        }
        // Fallback: unknown mod material, mid-strength default.
        return secondDue ? UNKNOWN_RATE : 0;
    }

    /**
     * Returns true only when the two materials return the same m_7366_ value for every
     * ArmorItem.Type. One differing type makes it false.
     */
    private static boolean matchesVanillaDefense(ArmorMaterial candidate, ArmorMaterial vanilla) {
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            if (candidate.m_7366_(type) != vanilla.m_7366_(type))
                return false;
        }
        return true;
    }

    /**
     * Either corrodes the worn armor or, when no armor is worn, deals direct damage. Both happen
     * only on ticks where the entity's f_19797_ is a multiple of 20.
     */
    public static void applyAcidRainDamage(LivingEntity entity) {
        if (!isEntityInAcidRain(entity) || !isVulnerable(entity))
            return;
        // Corrosion and damage happen only in a ServerLevel for which m_5776_ is false.
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)
                || entity.m_9236_().m_5776_())
            return;

        boolean secondDue = (entity.f_19797_ % 20) == 0;
        boolean wearingArmor = false;

        for (EquipmentSlot slot : ACID_ARMOR_SLOTS) {
            ItemStack stack = entity.m_6844_(slot);
            if (stack.m_41619_())
                continue;
            // Any non-empty armor slot counts as protection, including immune gold or diamond
            // pieces, so the entity takes no direct damage even when nothing corrodes.
            wearingArmor = true;
            int amount = corrosionAmount(stack, secondDue);
            if (amount <= 0)
                continue;
            // The callback passes the slot to m_21166_ on the wearer, so the correct slot gets the
            // break effect if the piece runs out.
            stack.m_41622_(amount, entity, wearer -> wearer.m_21166_(slot));
        }

        if (!wearingArmor && secondDue) {
            float damage = 1.0f;
            // Falls back to 1.0 when no dimension config is loaded. A negative configured value is
            // clamped to 0, which means no damage.
            if (ConfigData.dimensionConfigData != null) {
                damage = Math.max(0.0f, ConfigData.dimensionConfigData.acid_rain_damage);
            }
            entity.m_6469_(RegisterDamageTypes.acidRain(serverLevel), damage);
        }
    }

    // ==========================================
    // Weather State Manager
    // ==========================================
    private static class WeatherState {
        /**
         * -1 means no manual override; hasManualWeatherOverride is true only while game time is
         * below this value.
         */
        long manualUntil = -1;
        /**
         * 0 means not yet scheduled. manageGlobalWeather then schedules from the current weather
         * instead of rolling a new one.
         */
        long nextDecision;
        /**
         * The weather captured when acid rain began; it is also stored in
         * LevelDataSava.beforeAcidWeather so it survives after this map entry is lost.
         */
        WeatherSnapshot beforeAcid;
    }

    private record WeatherSnapshot(int clearTime, int rainTime, boolean raining, boolean thundering) {
    }

    /**
     * Keyed weakly by level, so a state goes away with its level, and a new state starts with
     * nextDecision 0.
     */
    private static final Map<ServerLevel, WeatherState> WEATHER_STATES = new WeakHashMap<>();

    // Override length used when the manual weather has no remaining duration.
    public static final long MANUAL_WEATHER_OVERRIDE_TICKS = 6000L;

    /**
     * Pauses automatic weather for as long as the manual weather lasts. The longer of the two
     * remaining durations is used, and when both are 0 the pause lasts 6000 ticks. For example, at
     * time 1000 with no durations, both manualUntil and nextDecision become 7000.
     */
    public static void onManualWeatherCommand(net.minecraft.server.level.ServerLevel world) {
        net.minecraft.world.level.storage.ServerLevelData data = (net.minecraft.world.level.storage.ServerLevelData) world
                .m_6106_();
        long duration = Math.max(data.m_6537_(), data.m_6531_());
        if (duration <= 0) {
            duration = MANUAL_WEATHER_OVERRIDE_TICKS;
        }
        WeatherState state = WEATHER_STATES.computeIfAbsent(world, w -> new WeatherState());
        state.manualUntil = world.m_46467_() + duration;
        state.nextDecision = state.manualUntil;
        // The static mirror is written only for the Level.f_46428_ level and is never cleared here
        // when the override ends.
        if (world.m_46472_() == net.minecraft.world.level.Level.f_46428_)
            manualWeatherOverrideUntil = state.manualUntil;
        ModUtils.debug("【天气系统】手动天气持续时间内暂停覆盖：" + duration + " tick");
    }

    public static long manualWeatherOverrideUntil = -1L;

    public static boolean hasManualWeatherOverride(net.minecraft.server.level.ServerLevel world) {
        WeatherState state = WEATHER_STATES.get(world);
        return state != null && world.m_46467_() < state.manualUntil;
    }

    /**
     * Schedules the next weather roll for when the current weather would run out. The first
     * duration is used if it is positive, otherwise the second, and the delay is at least 200
     * ticks. For example, 50 ticks remaining schedules a roll 200 ticks ahead.
     */
    public static void preserveCurrentWeatherDuration(net.minecraft.server.level.ServerLevel world) {
        ServerLevelData data = (ServerLevelData) world.m_6106_();
        WeatherState state = WEATHER_STATES.computeIfAbsent(world, w -> new WeatherState());
        int remaining = data.m_6537_() > 0 ? data.m_6537_() : data.m_6531_();
        state.nextDecision = world.m_46467_() + Math.max(WEATHER_EVAL_INTERVAL, remaining);
    }

    /**
     * This clears the in-memory snapshots as well. The next manageGlobalWeather call reloads them
     * from the saved tag, so the pre-acid weather can still be restored.
     */
    public static void resetManualOverride() {
        manualWeatherOverrideUntil = -1L;
        WEATHER_STATES.clear();
    }

    /**
     * Order matters here. The snapshot is reloaded first, then the pre-acid weather is restored
     * when acid rain ends. A manual override stops the method after that. Next, acid rain forces
     * rain. Only after these come the gated seasonal rolls.
     */
    public static void manageGlobalWeather(ServerLevel world) {
        if (world.m_46472_() != Level.f_46428_ || !(world.m_6106_() instanceof ServerLevelData levelData))
            return;

        WeatherState state = WEATHER_STATES.computeIfAbsent(world, w -> new WeatherState());
        boolean manual = hasManualWeatherOverride(world);
        boolean acidRainModeActive = isAcidRainActive(world);
        LevelDataSava eventData = LevelDataSava.get(world);

        // An empty saved tag means no snapshot exists, so only a tag that is not empty is turned
        // back into a WeatherSnapshot.
        if (state.beforeAcid == null && !eventData.beforeAcidWeather.m_128456_()) {
            CompoundTag tag = eventData.beforeAcidWeather;
            state.beforeAcid = new WeatherSnapshot(
                    tag.m_128451_("clear"),
                    tag.m_128451_("rain"),
                    tag.m_128471_("raining"),
                    tag.m_128471_("thundering"));
        }

        // The snapshot and tag are cleared even during a manual override. In that case the old
        // weather is dropped instead of overwriting the weather the player set.
        if (!acidRainModeActive && state.beforeAcid != null) {
            WeatherSnapshot previous = state.beforeAcid;
            state.beforeAcid = null;
            eventData.beforeAcidWeather = new CompoundTag();
            eventData.m_77762_();
            // After restoring, the next roll is scheduled to match the restored duration, so the
            // seasonal roll does not replace it at once.
            if (!manual) {
                world.m_8606_(previous.clearTime(), previous.rainTime(), previous.raining(), previous.thundering());
                preserveCurrentWeatherDuration(world);
            }
        }

        if (manual)
            return;

        if (acidRainModeActive) {
            // The snapshot is taken only once per acid-rain spell. Later calls keep it, so the
            // forced rain is never saved as the weather to restore.
            if (state.beforeAcid == null) {
                state.beforeAcid = new WeatherSnapshot(
                        levelData.m_6537_(), levelData.m_6531_(), world.m_46471_(), world.m_46470_());
                CompoundTag tag = eventData.beforeAcidWeather;
                tag.m_128405_("clear", state.beforeAcid.clearTime());
                tag.m_128405_("rain", state.beforeAcid.rainTime());
                tag.m_128379_("raining", state.beforeAcid.raining());
                tag.m_128379_("thundering", state.beforeAcid.thundering());
                eventData.m_77762_();
            }
            EventCalendar c = LevelDataSava.get(world).calendar;
            // The rain length tracks the calendar's remaining event time, clamped to between 1 and
            // 240000. For example, 300000 ticks left gives 240000, and an event already past its
            // end gives 1.
            int remaining = (int) Math.max(1, Math.min(240000, c.activeUntil - c.ticks));
            // Keep rain duration fresh without constantly poking the level data state.
            if (!world.m_46471_() || levelData.m_6537_() > 0 || Math.abs(levelData.m_6531_() - remaining) > 20) {
                world.m_8606_(0, remaining, true, false);
            }
            return;
        }

        // The seasonal weather below runs only when external seasons are off, both temperature
        // flags are on, the game rule f_46150_ is set, and the tick is a multiple of 200.
        if (SeasonCompatibility.useExternalSeasons())
            return;
        if (!(ConfigData.isDayEnable("enable_temp") && ConfigData.isModeEnable("enable_temp")))
            return;
        if (!world.m_46469_().m_46207_(GameRules.f_46150_))
            return;
        if (world.m_46467_() % WEATHER_EVAL_INTERVAL != 0)
            return;

        float currentTemp = AllSyncValue.Instance.temperature;
        // Uses the same daily-adjusted temperature as the chunk conversion, so weather and terrain
        // agree on a cold spell.
        float effectiveTemp = getEffectiveTemp(world, currentTemp);
        SeasonType season = AllSyncValue.Instance.currentSeason;
        if (season == null) {
            season = SeasonManager.getSeasonForDay(AllSyncValue.Instance.day);
        }

        // Winter at -10 degrees or below keeps it raining for at least 12000 ticks.
        if (season == SeasonType.WINTER && effectiveTemp <= -10.0f) {
            // Rain is reset to 24000 only when the world is not raining, the first duration is
            // positive, or less than 12000 of the second duration remains. Otherwise the current
            // rain is left to run.
            if (!world.m_46471_() || levelData.m_6537_() > 0 || levelData.m_6531_() < 12000) {
                world.m_8606_(0, 24000, true, false);
                levelData.m_6393_(0);
                levelData.m_6399_(24000);
            }
            return;
        }

        // The first roll after a fresh state is replaced by scheduling from the current weather,
        // which keeps weather already in progress.
        if (state.nextDecision == 0) {
            preserveCurrentWeatherDuration(world);
            return;
        }
        // Because this check runs only every 200 ticks, a roll can happen up to 199 ticks after
        // nextDecision.
        if (world.m_46467_() < state.nextDecision)
            return;

        // The season's rain probability is compared with one random float. Each outcome then sets
        // its own duration and schedules the next roll for when that duration ends.
        boolean shouldRain = world.f_46441_.m_188501_() < season.getRainProbability();
        if (shouldRain) {
            // Rain lasts 6000 plus a random draw bounded by 18000 ticks, and clear weather lasts
            // 6000 plus one bounded by 24000, so clear spells can run longer.
            int rainDuration = 6000 + world.f_46441_.m_188503_(18000);
            world.m_8606_(0, rainDuration, true, false);
            state.nextDecision = world.m_46467_() + rainDuration;
        } else {
            int clearDuration = 6000 + world.f_46441_.m_188503_(24000);
            world.m_8606_(clearDuration, 0, false, false);
            state.nextDecision = world.m_46467_() + clearDuration;
        }
    }

    // ==========================================
    // Environment Conversion
    // ==========================================
    public static void tickEnvironmentInChunk(ServerLevel level, LevelChunk chunk) {
        // Samples two random surface columns of the chunk on roughly one call in about 67. It
        // applies acid-rain corrosion first, then heat or cold conversion if the temperature roll
        // passes.
        if (level.m_46472_() != Level.f_46428_)
            return;

        // Acid rain can still corrode blocks when temperature effects are off, and temperature
        // effects can run without acid rain.
        boolean tempEnabled = !SeasonCompatibility.useExternalSeasons()
                && ConfigData.isDayEnable("enable_temp")
                && ConfigData.isModeEnable("enable_temp");
        boolean acidRainActive = isAcidRainActive(level);
        if (!tempEnabled && !acidRainActive)
            return;

        if (level.f_46441_.m_188501_() > 0.015f)
            return;

        float currentTemp = AllSyncValue.Instance.temperature;
        float effectiveTemp = getEffectiveTemp(level, currentTemp);
        // The chance is computed once per call and shared by both sampled columns.
        double tempChance = calculateConversionChance(effectiveTemp);

        int minBuildHeight = level.m_141937_();
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        int chunkMinX = chunk.m_7697_().m_45604_();
        int chunkMinZ = chunk.m_7697_().m_45605_();

        for (int i = 0; i < 2; i++) {
            int randomX = level.f_46441_.m_188503_(16);
            int randomZ = level.f_46441_.m_188503_(16);

            // A heightmap value at or below the build floor means the column has nothing to
            // convert, so it is skipped.
            int highestY = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, randomX, randomZ);
            if (highestY <= minBuildHeight)
                continue;

            int worldX = chunkMinX + randomX;
            int worldZ = chunkMinZ + randomZ;
            mutablePos.m_122178_(worldX, highestY, worldZ);

            BlockState state = chunk.m_8055_(mutablePos);

            // The scan steps down past blocks that count as empty or that hold fluid, at most five
            // times. A column still on such a block afterwards is skipped, so deep water or a tall
            // gap is never converted.
            int scanCount = 0;
            while ((state.m_60795_() || !state.m_60819_().m_76178_()) && mutablePos.m_123342_() > minBuildHeight
                    && scanCount < 5) {
                mutablePos.m_122173_(Direction.DOWN);
                state = chunk.m_8055_(mutablePos);
                scanCount++;
            }

            if (state.m_60795_() || !state.m_60819_().m_76178_())
                continue;

            // The block above the surface must either pass m_45527_ or have block light above 11,
            // so covered ground away from light sources is left alone.
            BlockPos lightPos = mutablePos.m_7494_();
            boolean isExposed = level.m_45527_(lightPos) ||
                    level.m_45517_(LightLayer.BLOCK, lightPos) > 11;

            if (!isExposed)
                continue;

            BlockPos finalSurfacePos = mutablePos.m_7949_();
            boolean blockDestroyedByAcid = false;

            // Corrosion needs the acid-rain mode, rain in the level, and sky light above 10 over
            // the surface.
            if (acidRainActive && level.m_46471_() && level.m_45517_(LightLayer.SKY, finalSurfacePos.m_7494_()) > 10) {
                if (handleAcidRainCorrosion(chunk, finalSurfacePos, state)) {
                    blockDestroyedByAcid = true;
                } else {
                    // The state is read again so the temperature step acts on the block that is
                    // there after any corrosion.
                    state = chunk.m_8055_(finalSurfacePos);
                }
            }

            // A removed block, temperature effects being off, or a failed chance roll ends this
            // column. For example, at 40 degrees the roll passes about one time in five.
            if (blockDestroyedByAcid || !tempEnabled || !(level.f_46441_.m_188500_() <= tempChance))
                continue;

            // Between -10 and 30 degrees neither branch runs. Cold conversion is skipped in the
            // END_OF_DAYS_WASTELAND biome, so ground made by heat does not freeze.
            if (effectiveTemp > 30f) {
                clearVegetationSinglePoint(chunk, finalSurfacePos);
                applyTransformationSinglePoint(level, chunk, finalSurfacePos, effectiveTemp, true);
            } else if (effectiveTemp <= -10f) {
                if (level.m_204166_(finalSurfacePos).m_203565_(RegisterBiomes.END_OF_DAYS_WASTELAND.getKey())) {
                    continue;
                }
                applyTransformationSinglePoint(level, chunk, finalSurfacePos, effectiveTemp, false);
                handleSnowStacking(level, chunk, finalSurfacePos);
            }
        }
    }

    /**
     * Looks at the surface block and, if it is not in the map, the block below. Only the first
     * block found in the map is converted, one step, before the loop stops.
     */
    private static void applyTransformationSinglePoint(ServerLevel world, LevelChunk chunk, BlockPos topPos,
            float temp, boolean isHot) {
        Map<Block, Block> activeMap = isHot ? HOT_MAP : COLD_MAP;
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos().m_122190_(topPos);

        // On cold ground already topped by either of these two blocks, nothing below is converted.
        if (!isHot) {
            BlockState topState = chunk.m_8055_(topPos);
            if (topState.m_60713_(Blocks.f_50125_) || topState.m_60713_(Blocks.f_50127_))
                return;
        }

        for (int i = 0; i < 2; i++) {
            BlockState state = chunk.m_8055_(mutablePos);
            Block currentBlock = state.m_60734_();
            if (!activeMap.containsKey(currentBlock)) {
                mutablePos.m_122173_(Direction.DOWN);
                continue;
            }

            // mutablePos is turned into an immutable copy because the queued change outlives this
            // mutable cursor.
            FastTerrainChanger.enqueueChange(mutablePos.m_7949_(), activeMap.get(currentBlock).m_49966_());

            if (isHot) {
                if (world.f_46441_.m_188503_(25) == 0)
                    ModUtils.setBiome(world, mutablePos, RegisterBiomes.END_OF_DAYS_WASTELAND.getKey());
                // Fire is tried only above 55 degrees, only when the surface block itself was
                // converted, and with a 1-in-15 chance. It is queued only if the space above
                // counts as empty.
                if (temp > 55f && i == 0 && world.f_46441_.m_188503_(15) == 0) {
                    BlockPos firePos = mutablePos.m_7494_();
                    if (chunk.m_8055_(firePos).m_60795_()) {
                        FastTerrainChanger.enqueueChange(firePos, Blocks.f_50083_.m_49966_());
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns true when the block itself is queued for removal; the caller then skips temperature
     * effects for that column. The final branch changes the surface by one step and returns false,
     * so the temperature step may still act.
     */
    private static boolean handleAcidRainCorrosion(LevelChunk chunk, BlockPos pos, BlockState state) {
        Block block = state.m_60734_();

        // Removing a plant also queues the block underneath to change when it is one specific
        // block.
        if (state.m_204336_(BlockTags.f_278411_) || state.m_204336_(BlockTags.f_13041_)
                || block instanceof BushBlock || block instanceof DoublePlantBlock) {
            FastTerrainChanger.enqueueChange(pos, Blocks.f_50016_.m_49966_());
            BlockPos belowPos = pos.m_7495_();
            if (chunk.m_8055_(belowPos).m_60734_() == Blocks.f_50440_) {
                FastTerrainChanger.enqueueChange(belowPos, Blocks.f_50493_.m_49966_());
            }
            return true;
        }

        // For blocks in the f_13035_ tag and leaves, one more f_13035_ block directly below is
        // removed too. Taller stacks are worn down over later hits.
        if (state.m_204336_(BlockTags.f_13035_) || block instanceof LeavesBlock) {
            FastTerrainChanger.enqueueChange(pos, Blocks.f_50016_.m_49966_());
            BlockPos belowPos = pos.m_7495_();
            if (chunk.m_8055_(belowPos).m_204336_(BlockTags.f_13035_)) {
                FastTerrainChanger.enqueueChange(belowPos, Blocks.f_50016_.m_49966_());
            }
            return true;
        }

        if (block == Blocks.f_50440_) {
            FastTerrainChanger.enqueueChange(pos, Blocks.f_50493_.m_49966_());
        } else if (block == Blocks.f_50493_) {
            FastTerrainChanger.enqueueChange(pos, Blocks.f_50546_.m_49966_());
        } else if (block == Blocks.f_50069_) {
            FastTerrainChanger.enqueueChange(pos, Blocks.f_50652_.m_49966_());
        }
        return false;
    }

    /**
     * The chance grows by 0.02 per degree beyond the band from -10 to 30 and is capped at 0.85.
     * For example, 40 degrees gives 0.2, -20 gives 0.2, and 80 would give 1.0 but is capped.
     */
    private static double calculateConversionChance(float temp) {
        float delta = 0;
        if (temp > 30f)
            delta = temp - 30f;
        else if (temp < -10f)
            delta = -10f - temp;
        if (delta <= 0)
            return 0;
        return Math.min(delta * 0.02, 0.85);
    }

    /**
     * m_46468_ is taken modulo 24000 with floorMod, so a negative value still gives a time of day
     * between 0 and 23999.
     */
    private static float getEffectiveTemp(ServerLevel world, float baseTemp) {
        long time = Math.floorMod(world.m_46468_(), 24000L);
        // The shift of minus pi over two makes the wave -4 at time 0, 0 at 6000, +4 at 12000 and 0
        // again at 18000.
        double dailyRadians = 2.0 * Math.PI * time / 24000.0 - (Math.PI / 2.0);
        float dailyAmplitude = 4.0F;
        float dailyWave = (float) (Math.sin(dailyRadians) * dailyAmplitude);

        float finalTemp = baseTemp + dailyWave;
        // Results below -1 drop by a further 9 degrees, so the scale jumps. For example, base 2 at
        // time 0 gives -2 and then -11, while base 3 gives exactly -1 and keeps it.
        if (finalTemp < -1f)
            finalTemp -= 9f;

        return Mth.m_14036_(finalTemp, -100f, 100f);
    }

    /**
     * Walks up to three blocks upward from the surface, queueing every vegetation block for
     * replacement and passing through blocks that count as empty. It stops at the first other
     * block, so nothing above a solid block is touched.
     */
    private static void clearVegetationSinglePoint(LevelChunk chunk, BlockPos topPos) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos().m_122190_(topPos);
        for (int i = 0; i < 3; i++) {
            BlockState checkState = chunk.m_8055_(mutablePos);
            if (isVegetation(checkState)) {
                FastTerrainChanger.enqueueChange(mutablePos.m_7949_(), Blocks.f_50016_.m_49966_());
            } else if (!checkState.m_60795_()) {
                return;
            }
            mutablePos.m_122173_(Direction.UP);
        }
    }

    /**
     * The plant groups here are the same three tags used by acid-rain corrosion, plus two single
     * blocks.
     */
    private static boolean isVegetation(BlockState state) {
        return state.m_204336_(BlockTags.f_13041_) || state.m_204336_(BlockTags.f_278411_) ||
                state.m_204336_(BlockTags.f_13035_) || state.m_60713_(Blocks.f_50359_) ||
                state.m_60713_(Blocks.f_50034_);
    }

    /**
     * Places or grows the snow-type cover on exposed cold ground. On one of the three ice blocks
     * it is trimmed to a single layer instead.
     */
    private static void handleSnowStacking(ServerLevel level, LevelChunk chunk, BlockPos pos) {
        if (!level.m_45527_(pos.m_7494_()))
            return;
        BlockState current = chunk.m_8055_(pos);
        // The cover goes in the sampled position itself when that block counts as empty or is
        // already f_50125_; otherwise it goes in the block above.
        BlockPos snowPos = (current.m_60795_() || current.m_60713_(Blocks.f_50125_)) ? pos : pos.m_7494_();
        BlockState snowState = chunk.m_8055_(snowPos);
        BlockState belowState = chunk.m_8055_(snowPos.m_7495_());

        // Nothing is placed into a liquid or on top of a block that holds fluid.
        if (snowState.m_60734_() instanceof LiquidBlock)
            return;
        if (!belowState.m_60819_().m_76178_())
            return;

        if (level.f_46441_.m_188503_(20) == 0) {
            ModUtils.setBiome(level, snowPos, RegisterBiomes.FROZEN_DEADLAND.getKey());
        }

        boolean isIceBase = belowState.m_60713_(Blocks.f_50126_) || belowState.m_60713_(Blocks.f_50354_) ||
                belowState.m_60713_(Blocks.f_50568_);

        // The base must be one of three cases: it passes m_60804_, it is f_50127_, or it is ice.
        if (belowState.m_60804_(chunk, snowPos.m_7495_()) || belowState.m_60713_(Blocks.f_50127_) || isIceBase) {
            if (snowState.m_60795_()) {
                FastTerrainChanger.enqueueChange(snowPos, Blocks.f_50125_.m_49966_());
            } else if (snowState.m_60713_(Blocks.f_50125_)) {
                // Away from ice, layers grow by one per hit up to 2. For example, 1 becomes 2,
                // while 2 or more is left as it is.
                int layers = snowState.m_61143_(SnowLayerBlock.f_56581_);
                if (isIceBase) {
                    if (layers > 1)
                        FastTerrainChanger.enqueueChange(snowPos, snowState.m_61124_(SnowLayerBlock.f_56581_, 1));
                } else if (layers < 2) {
                    FastTerrainChanger.enqueueChange(snowPos, snowState.m_61124_(SnowLayerBlock.f_56581_, layers + 1));
                }
            }
        }
    }
}
