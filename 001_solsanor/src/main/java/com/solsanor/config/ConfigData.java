/*
 * Keeps the mod's live configuration in public static fields and moves it between them and the
 * enabled Packer template of the master config structure. commonInit prepares the structure and
 * its templates once. readData and reloadFromDisk both go through apply, which runs the presets,
 * builds a fresh object for every section from the template's value map and only then swaps all
 * the fields, before refreshCaches rebuilds the helper caches. build goes the other way: it writes
 * switches, stages, common numbers, screen and natural event settings into section copies inside
 * the template map and saves it. The query methods read the live fields directly.
 */
package com.solsanor.config;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.client.config.data.AttributeBuild;
import com.solsanor.client.config.data.BellColossusBuild;
import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.client.config.data.CorpseDragonBuild;
import com.solsanor.client.config.data.Daybuild;
import com.solsanor.client.config.data.Dimensionbuild;
import com.solsanor.client.config.data.DropsBuild;
import com.solsanor.client.config.data.Enablebuild;
import com.solsanor.client.config.data.EventScheduleBuild;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.client.config.data.LanguageBuild;
import com.solsanor.client.config.data.ScreenBuild;
import com.solsanor.client.config.data.SpawnerBuild;
import com.solsanor.client.config.data.ToolBuild;
import com.solsanor.client.config.data.WeaponBuild;
import com.solsanor.client.config.structures.ConfigStructures;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.helper.AttributeHelper;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.event.helper.armor.ArmorHelper;
import com.solsanor.event.helper.tool.ToolHelper;
import com.solsanor.event.helper.weapon.WeaponHelper;
import com.solsanor.utils.BlockTargetResolver;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.LevelTimeType;
import com.solsanor.utils.type.ModeEventType;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;

import org.com.bunkercore.packer.PackerManager;
import org.com.bunkercore.packer.model.PackerTemplate;

/**
 * Holds the live config read from the enabled Packer template of structure
 * {@link ConfigStructures#MASTER_CONFIG}. Every field starts with the built-in defaults; keys the
 * template lacks keep them. A reload builds everything first and only then replaces the fields, so
 * a failed read leaves the current config in place.
 */
public class ConfigData {
    /**
     * Callers read these fields directly, and apply assigns a new object to each one, so code that
     * kept an older reference keeps seeing the old values.
     */
    public static CommonBuild commonConfigData = new CommonBuild();
    public static Enablebuild enableConfigData = new Enablebuild();
    public static Daybuild dayConfigData = new Daybuild();
    public static Dimensionbuild dimensionConfigData = new Dimensionbuild();
    public static DropsBuild dropConfigData = new DropsBuild();
    public static LanguageBuild languageMsgConfigData = new LanguageBuild();
    public static ArrmorBuild arrmorData = new ArrmorBuild();
    public static ToolBuild toolConfigData = new ToolBuild();
    public static WeaponBuild weaponConfigData = new WeaponBuild();
    public static AttributeBuild AttributeConfigData = new AttributeBuild();
    public static InvasionBuild InvasionData = new InvasionBuild();
    public static SpawnerBuild SpawnerData = new SpawnerBuild();
    public static ScreenBuild ScreenConfigData = new ScreenBuild();
    public static CorpseDragonBuild CorpseDragonData = new CorpseDragonBuild();
    public static BellColossusBuild BellColossusData = new BellColossusBuild();

    /** Whether the last read found an enabled template. */
    private static boolean templateEnabled;

    /** Switches stored under world_switches; acid rain and meteor sit in their own groups. */
    private static final Set<String> WORLD_SWITCHES = Set.of("enable_spawn", "replace_entity", "enable_temp", "earthquake_enable", "stay_mode_enable");
    /**
     * Used only by overlay, to turn defaults and rows into JSON trees and back.
     */
    private static final Gson GSON = new Gson();

    /**
     * Mod setup: registers the structure, imports zipped templates, loads the templates from disk
     * and reads the enabled one.
     */
    public static void commonInit() {
        // Registration comes first because both loaders below are given MASTER_CONFIG; the zip
        // import runs before templates are loaded from disk.
        ConfigStructures.registerAll();
        PackerManager manager = PackerManager.getInstance();
        ZipTemplateLoader.loadZipTemplates(manager, ConfigStructures.MASTER_CONFIG);
        manager.loadTemplatesForStructure(ConfigStructures.MASTER_CONFIG);
        readData();
    }

    /** Reads the currently enabled template (defaults when none is enabled) and refreshes caches. */
    public static void readData() {
        // A null template is accepted here: apply then reads from an empty map, so every section
        // gets its built-in defaults and templateEnabled becomes false.
        apply(PackerManager.getInstance().getEnabledTemplate(ConfigStructures.MASTER_CONFIG));
        refreshCaches();
    }

    /**
     * Drops the Packer cache, loads the templates again from disk and reads the enabled one. Throws
     * a RuntimeException with a message when no template is enabled afterwards or the values
     * cannot be read; the current config is then kept.
     */
    public static void reloadFromDisk() {
        PackerManager manager = PackerManager.getInstance();
        // Invalidating first makes the following load read the templates again instead of
        // returning cached ones.
        manager.invalidateCache();
        manager.loadTemplatesForStructure(ConfigStructures.MASTER_CONFIG);
        PackerTemplate template = manager.getEnabledTemplate(ConfigStructures.MASTER_CONFIG);
        // Unlike readData, a missing template is an error here, so the live config stays as it was
        // instead of falling back to defaults.
        if (template == null) {
            throw new IllegalStateException("没有已启用的配置模板: " + ConfigStructures.MASTER_CONFIG);
        }
        // If apply throws while reading, no field has been replaced yet and refreshCaches is never
        // reached.
        apply(template);
        refreshCaches();
    }

    /**
     * Writes the in-memory switches, day stages, common values, screen settings and natural event
     * values back into the enabled template and saves it. Without an enabled template the edits
     * stay in memory only.
     */
    public static void build() {
        // Without an enabled template build returns at once, so edits made through commands last
        // only until the next read.
        PackerTemplate template = PackerManager.getInstance().getEnabledTemplate(ConfigStructures.MASTER_CONFIG);
        if (template == null) return;
        // values is the template's own map; section stores fresh copies back into it, so every
        // write below lands in the template that is saved.
        Map<String, Object> values = template.getValues();

        // Writes every primitive and String field of ScreenBuild under its own field name, as
        // readFields reads them back.
        writeFields(ScreenConfigData, section(values, "screen_settings"));

        Map<String, Object> entity = section(values, "entity_switches");
        Map<String, Object> world = section(values, "world_switches");
        Map<String, Object> acid = section(values, "acid_rain_control");
        Map<String, Object> meteor = section(values, "meteor_control");
        // Routes each switch to the group readEnable reads it from: acid rain and meteor under
        // their bare keys, world switches and all others with the "Data." prefix. A null entry is
        // skipped and keeps its stored value.
        enableConfigData.Data.forEach((key, data) -> {
            if (data == null) return;
            if (key.equals("acid_rain_enable")) acid.put(key, data.enable);
            else if (key.equals("spawn_meteor_enable")) meteor.put(key, data.enable);
            else (WORLD_SWITCHES.contains(key) ? world : entity).put("Data." + key, data.enable);
        });

        Map<String, Object> stages = section(values, "day_stages_list");
        dayConfigData.data.forEach((key, data) -> {
            if (data == null) return;
            // Starts from a copy of the stored stage so keys other than day and endDay survive;
            // the copy then replaces the old entry.
            Map<String, Object> stage = new LinkedHashMap<>(ConfigStructures.castMap(stages.get("data." + key)));
            stage.put("day", data.day);
            stage.put("endDay", data.endDay);
            stages.put("data." + key, stage);
        });

        // fishingStealChance lives in its own group, every other scalar at the top level.
        writeFields(commonConfigData, values, "fishingStealChance");
        // Written after writeFields skipped it, so the value sits only in fishing_ai_control,
        // which readCommon reads after the top level.
        section(values, "fishing_ai_control").put("fishingStealChance", commonConfigData.fishingStealChance);
        Map<String, Object> numbers = section(values, "common_numbers");
        // Stored under prefixed keys such as "commonData.x" and "commonFloat.x", the same keys
        // readCommon looks up.
        commonConfigData.commonData.forEach((key, data) -> numbers.put("commonData." + key, data.value));
        commonConfigData.commonFloat.forEach((key, data) -> numbers.put("commonFloat." + key, data.value));

        // Blood moon values are written by hand because base_chance and daily_increment differ
        // from the field names; readDimension maps them back.
        Dimensionbuild dim = dimensionConfigData;
        Map<String, Object> blood = section(values, "blood_moon_control");
        blood.put("enable", dim.enable);
        blood.put("chat_show", dim.chat_show);
        blood.put("sleep", dim.sleep);
        blood.put("spawn_weight", dim.spawn_weight);
        blood.put("base_chance", dim.bloodMoonBaseChance);
        blood.put("daily_increment", dim.bloodMoonDailyIncrement);
        acid.put("acid_rain_duration_minutes", dim.acid_rain_duration_minutes);
        acid.put("acid_rain_damage", dim.acid_rain_damage);
        meteor.put("spawn_meteor_radius", dim.spawn_meteor_radius);
        meteor.put("spawn_meteor_max", dim.spawn_meteor_max);

        // The preset results and all sections above are saved together in one write.
        PackerManager.getInstance().saveTemplate(template);
        // Our own save is not an external change for the auto reload.
        ConfigAutoReload.markApplied();
    }

    /** True when the stage exists and the effective day lies within its day..endDay. */
    public static boolean isDayEnable(String stage) {
        // A missing config or an unknown stage counts as not active.
        if (dayConfigData == null) return false;
        Daybuild.DayData data = dayConfigData.data.get(stage);
        if (data == null) return false;
        long day = effectiveDay();
        // Both ends are inclusive: with day 10 and endDay 20, an effective day of 10, 15 or 20 is
        // enabled and 21 is not.
        return day >= data.day && day <= data.endDay;
    }

    /** True when the switch exists and is on. */
    public static boolean isModeEnable(String key) {
        if (enableConfigData == null) return false;
        Enablebuild.EnableData data = enableConfigData.Data.get(key);
        return data != null && data.enable;
    }

    /** Rolls against commonFloat[key]; a missing key never succeeds. */
    public static boolean CheckProbabilityFloat(String key) {
        if (commonConfigData == null || commonConfigData.commonFloat == null) return false;
        CommonBuild.CommonData_Float data = commonConfigData.commonFloat.get(key);
        // nextFloat lies in [0, 1), so a value of 0 never passes, 1 or more always passes, and
        // 0.25 passes about one roll in four.
        return data != null && ModUtils.random.nextFloat() < data.value;
    }

    public static boolean isTemplateEnabled() {
        return templateEnabled;
    }

    /**
     * The calendar day, held at the last finite stage end day (the campaign length) while
     * stay_mode_enable is on. Stages ending at Integer.MAX_VALUE never end and set no cap.
     */
    public static long effectiveDay() {
        long day = AllSyncValue.Instance.day;
        if (!isModeEnable("stay_mode_enable") || dayConfigData == null) return day;
        long cap = -1L;
        for (Daybuild.DayData data : dayConfigData.data.values()) {
            // Only end days from 0 up to just below Integer.MAX_VALUE count. Stages ending at 30,
            // 60 and Integer.MAX_VALUE give a cap of 60, so day 75 reads as 60 and day 40 stays
            // 40.
            if (data != null && data.endDay >= 0 && data.endDay < Integer.MAX_VALUE) cap = Math.max(cap, data.endDay);
        }
        // With no finite end day the cap stays -1 and the real day is returned.
        return cap < 0 ? day : Math.min(day, cap);
    }

    // ------------------------------------------------------------------
    // Reading
    // ------------------------------------------------------------------

    private static void apply(PackerTemplate template) {
        // A null template reads as an empty map, so every reader below keeps its defaults.
        Map<String, Object> values = template == null ? new LinkedHashMap<>() : template.getValues();
        // Presets change values in place before anything is read, so the readers below see their
        // results.
        if (template != null && applyPresets(values)) {
            // Storing the preset versions keeps the presets from running again on this template.
            PackerManager.getInstance().saveTemplate(template);
        }

        ScreenBuild screen = new ScreenBuild();
        readFields(screen, ConfigStructures.castMap(values.get("screen_settings")));

        Enablebuild enable = readEnable(values);
        Daybuild day = readDays(values);
        CommonBuild common = readCommon(values);
        Dimensionbuild dimension = readDimension(values);
        DropsBuild drops = readDrops(values);
        LanguageBuild language = readLanguage(values);
        InvasionBuild invasion = readInvasion(values);
        AttributeBuild attributes = readAttributes(values);
        SpawnerBuild spawner = readSpawner(values);

        ArrmorBuild armor = new ArrmorBuild();
        // Only a Number replaces the default spawn maximum.
        if (values.get("ArrmorSpawnMax") instanceof Number number) armor.ArrmorSpawnMax = number.intValue();
        // An absent armor list falls back to the progression armors, while a present but empty
        // list gives no rows at all.
        Map<String, ArrmorBuild.Arrmor> armorRows = values.get("armor_data_list") == null
                ? ArrmorBuild.createProgressionArmors() : readArmorRows(values.get("armor_data_list"));

        WeaponBuild weapon = new WeaponBuild();
        if (values.get("weapon_data_list") != null) {
            // A present list replaces the default map entirely, keyed by row index "0", "1" and so
            // on; an absent list keeps what a new WeaponBuild holds.
            weapon.Weapon = new LinkedHashMap<>();
            List<Map<String, Object>> rows = rows(values.get("weapon_data_list"));
            for (int i = 0; i < rows.size(); i++) {
                Map<String, Object> row = rows.get(i);
                WeaponBuild.Weapon def = new WeaponBuild.Weapon();
                // Each field that is missing or of the wrong kind takes its value from a fresh
                // default Weapon; the same holds for tools below.
                weapon.Weapon.put(String.valueOf(i), new WeaponBuild.Weapon(str(row, "id", def.id), dbl(row, "chance", def.chance),
                        bool(row, "enchanted", def.enchanted), enchantes(row.get("enchantes_list")), str(row, "tag", def.tag),
                        integer(row, "day", def.day), integer(row, "end_day", def.end_day)));
            }
        }

        ToolBuild tool = new ToolBuild();
        if (values.get("tool_data_list") != null) {
            // Same rules as the weapon list: present replaces, absent keeps the ToolBuild
            // defaults.
            tool.Tool = new LinkedHashMap<>();
            List<Map<String, Object>> rows = rows(values.get("tool_data_list"));
            for (int i = 0; i < rows.size(); i++) {
                Map<String, Object> row = rows.get(i);
                ToolBuild.Tool def = new ToolBuild.Tool();
                tool.Tool.put(String.valueOf(i), new ToolBuild.Tool(str(row, "id", def.id), dbl(row, "chance", def.chance),
                        bool(row, "enchanted", def.enchanted), enchantes(row.get("enchantes_list")), str(row, "tag", def.tag),
                        integer(row, "day", def.day), integer(row, "end_day", def.end_day)));
            }
        }

        CorpseDragonBuild dragon = CorpseDragonBuild.read(ConfigStructures.castMap(values.get("corpse_dragon_settings")));
        BellColossusBuild colossus = BellColossusBuild.read(ConfigStructures.castMap(values.get("bell_colossus_settings")));

        // Everything was read; only now is the live config replaced.
        ScreenConfigData = screen;
        // Assigned only after every reader has finished, so an exception in any of them leaves all
        // live fields untouched. The armor rows go into the static ArrmorBuild.Arrmor, not into
        // arrmorData.
        enableConfigData = enable;
        dayConfigData = day;
        commonConfigData = common;
        dimensionConfigData = dimension;
        dropConfigData = drops;
        languageMsgConfigData = language;
        InvasionData = invasion;
        AttributeConfigData = attributes;
        SpawnerData = spawner;
        ArrmorBuild.Arrmor = armorRows;
        arrmorData = armor;
        weaponConfigData = weapon;
        toolConfigData = tool;
        CorpseDragonData = dragon;
        BellColossusData = colossus;
        // Set last, so it is false whenever apply ran without a template, including the readData
        // fallback.
        templateEnabled = template != null;
    }

    /**
     * Runs the three presets on the template values. ArmorProgressionPreset copies its rows from
     * ArrmorBuild.Arrmor, so the defaults are put there while it runs and the live rows restored
     * afterwards.
     */
    private static boolean applyPresets(Map<String, Object> values) {
        // Holds the live rows so the finally block can put them back even when a preset throws.
        Map<String, ArrmorBuild.Arrmor> live = ArrmorBuild.Arrmor;
        ArrmorBuild.Arrmor = ArrmorBuild.createProgressionArmors();
        try {
            boolean changed = ArmorProgressionPreset.applyIfNeeded(values);
            // Uses |= rather than || so every preset runs even after an earlier one has reported a
            // change.
            changed |= WeaponToolPreset.applyIfNeeded(values);
            changed |= MiningRulesPreset.applyIfNeeded(values);
            return changed;
        } finally {
            ArrmorBuild.Arrmor = live;
        }
    }

    private static void refreshCaches() {
        AttributeHelper.clearAndBuildCache();
        ArmorHelper.clearCache();
        WeaponHelper.clearCache();
        ToolHelper.clearCache();
        BlockTargetResolver.invalidate();
        // Same gate as at level load.
        if (isDayEnable("enable")) SimpleWeightListHelper.register();
    }

    private static Enablebuild readEnable(Map<String, Object> values) {
        Enablebuild enable = new Enablebuild();
        // Only Boolean values under "Data." keys count; other keys and values are ignored. A
        // switch missing from the defaults is created first and then set.
        for (String group : List.of("entity_switches", "world_switches")) {
            ConfigStructures.castMap(values.get(group)).forEach((key, value) -> {
                if (key.startsWith("Data.") && value instanceof Boolean on) {
                    String name = key.substring("Data.".length());
                    enable.Data.computeIfAbsent(name, k -> new Enablebuild.EnableData(true, k)).enable = on;
                }
            });
        }
        // The acid rain and meteor switches sit under their bare keys in their own groups, as
        // build writes them; only a Boolean overrides the default entry.
        if (ConfigStructures.castMap(values.get("acid_rain_control")).get("acid_rain_enable") instanceof Boolean on) {
            enable.Data.get("acid_rain_enable").enable = on;
        }
        if (ConfigStructures.castMap(values.get("meteor_control")).get("spawn_meteor_enable") instanceof Boolean on) {
            enable.Data.get("spawn_meteor_enable").enable = on;
        }
        return enable;
    }

    private static Daybuild readDays(Map<String, Object> values) {
        Daybuild day = new Daybuild();
        ConfigStructures.castMap(values.get("day_stages_list")).forEach((key, value) -> {
            // Keys without the "data." prefix and values that are not maps are skipped.
            if (!key.startsWith("data.") || !(value instanceof Map<?, ?>)) return;
            Map<String, Object> stage = ConfigStructures.castMap(value);
            String name = key.substring("data.".length());
            // A stage missing from the defaults starts at 0..0 and then takes whatever day and
            // endDay the template gives.
            Daybuild.DayData data = day.data.computeIfAbsent(name, k -> new Daybuild.DayData(0, 0, k));
            data.day = integer(stage, "day", data.day);
            data.endDay = integer(stage, "endDay", data.endDay);
        });
        return day;
    }

    private static CommonBuild readCommon(Map<String, Object> values) {
        CommonBuild common = new CommonBuild();
        // Top-level scalars are read first and the fishing group second, so a fishingStealChance
        // in fishing_ai_control wins over one at the top level.
        readFields(common, values);
        readFields(common, ConfigStructures.castMap(values.get("fishing_ai_control")));
        Map<String, Object> numbers = ConfigStructures.castMap(values.get("common_numbers"));
        // Only keys already present in the defaults are looked up, so a stored number with no
        // default entry is ignored.
        common.commonData.forEach((key, data) -> data.value = integer(numbers, "commonData." + key, data.value));
        common.commonFloat.forEach((key, data) -> {
            // A value that is not a Number leaves the default float in place.
            if (numbers.get("commonFloat." + key) instanceof Number number) data.value = number.floatValue();
        });

        // Each list that is present replaces its default map; a list that is absent keeps what a
        // new CommonBuild holds.
        if (values.get("target_data_list") != null) {
            common.Target = new LinkedHashMap<>();
            List<Map<String, Object>> rows = rows(values.get("target_data_list"));
            for (int i = 0; i < rows.size(); i++) {
                common.Target.put(String.valueOf(i), ConfigStructures.fromMap(rows.get(i), CommonBuild.TargetSelect.class));
            }
        }
        if (values.get("replace_data_list") != null) {
            common.replace_ = new LinkedHashMap<>();
            for (Map<String, Object> row : rows(values.get("replace_data_list"))) {
                // Rows without both a String source and a String target are dropped, and a
                // repeated source keeps the later target.
                if (row.get("source") instanceof String source && row.get("target") instanceof String target) {
                    common.replace_.put(source, target);
                }
            }
        }
        if (values.get("behavior_data_list") != null) {
            // All three maps are replaced together even when the rows fill only some of them. Rows
            // with an unknown type are dropped, and a missing name or value becomes the empty
            // string.
            common.banlist = new LinkedHashMap<>();
            common.FollowBlockBreak = new LinkedHashMap<>();
            common.EquipChestMob = new LinkedHashMap<>();
            for (Map<String, Object> row : rows(values.get("behavior_data_list"))) {
                String name = str(row, "name", "");
                String value = str(row, "value", "");
                switch (str(row, "type", "")) {
                    case "banlist" -> common.banlist.put(name, value);
                    case "FollowBlockBreak" -> common.FollowBlockBreak.put(name, value);
                    case "EquipChestMob" -> common.EquipChestMob.put(name, value);
                    default -> {
                    }
                }
            }
        }
        if (values.get("tacz_data_list") != null) {
            common.taczData = new LinkedHashMap<>();
            List<Map<String, Object>> rows = rows(values.get("tacz_data_list"));
            for (int i = 0; i < rows.size(); i++) {
                common.taczData.put(String.valueOf(i), ConfigStructures.fromMap(rows.get(i), CommonBuild.TaczData.class));
            }
        }
        return common;
    }

    private static Dimensionbuild readDimension(Map<String, Object> values) {
        Dimensionbuild dimension = new Dimensionbuild();
        Map<String, Object> blood = ConfigStructures.castMap(values.get("blood_moon_control"));
        // readFields fills the fields whose names match template keys; the two chance values use
        // other key names and are set by hand below.
        readFields(dimension, blood);
        // Only a Number replaces the default chance; readFields has already matched any same-named
        // fields.
        if (blood.get("base_chance") instanceof Number number) dimension.bloodMoonBaseChance = number.floatValue();
        if (blood.get("daily_increment") instanceof Number number) dimension.bloodMoonDailyIncrement = number.floatValue();
        readFields(dimension, ConfigStructures.castMap(values.get("acid_rain_control")));
        readFields(dimension, ConfigStructures.castMap(values.get("meteor_control")));
        dimension.events = EventScheduleBuild.read(ConfigStructures.castMap(values.get(EventScheduleBuild.KEY)));
        return dimension;
    }

    private static DropsBuild readDrops(Map<String, Object> values) {
        DropsBuild drops = new DropsBuild();
        ConfigStructures.castMap(values.get("drops_list")).forEach((key, value) -> {
            if (!key.startsWith("data.") || !(value instanceof Map<?, ?>)) return;
            String name = key.substring("data.".length());
            // A name missing from the defaults starts from a new DropInfo before the row is laid
            // over it.
            DropsBuild.DropInfo def = drops.data.getOrDefault(name, new DropsBuild.DropInfo(new String[0], 0, 1000, new DropsBuild.ItemInfo[0]));
            drops.data.put(name, overlay(def, ConfigStructures.castMap(value), DropsBuild.DropInfo.class));
        });
        return drops;
    }

    private static LanguageBuild readLanguage(Map<String, Object> values) {
        LanguageBuild language = new LanguageBuild();
        ConfigStructures.castMap(values.get("lang_data_list")).forEach((key, value) -> {
            if (!key.startsWith("data.") || !(value instanceof Map<?, ?>)) return;
            String name = key.substring("data.".length());
            // Same pattern as readDrops: a known entry is the base for the overlay, an unknown one
            // starts from a new LanguageMsgData.
            LanguageBuild.LanguageMsgData def = language.data.getOrDefault(name,
                    new LanguageBuild.LanguageMsgData(0, 1000, "", "", ModeEventType.NONE, LevelTimeType.NONE, new String[0], 1));
            language.data.put(name, overlay(def, ConfigStructures.castMap(value), LanguageBuild.LanguageMsgData.class));
        });
        return language;
    }

    private static InvasionBuild readInvasion(Map<String, Object> values) {
        InvasionBuild invasion = new InvasionBuild();
        if (values.get("invasion_max_time") instanceof Number number) invasion.max_time = number.longValue();
        ConfigStructures.castMap(values.get("invasion_list")).forEach((key, value) -> {
            if (!key.startsWith("invasionSettings.") || !(value instanceof Map<?, ?>)) return;
            String name = key.substring("invasionSettings.".length());
            Map<String, Object> source = ConfigStructures.castMap(value);
            // The editor stores dim as "dimensions"; environment.* goes through its own reader and
            // the entity rows are read one by one below.
            Map<String, Object> row = new LinkedHashMap<>();
            // Renaming dimensions to dim lets overlay match the field; all other plain keys pass
            // through unchanged.
            source.forEach((k, v) -> {
                if (k.equals("dimensions")) row.put("dim", v);
                else if (!k.startsWith("environment.") && !k.equals("entitySetting_list")) row.put(k, v);
            });
            InvasionBuild.InvasionSettings def = invasion.invasionSettings.getOrDefault(name, new InvasionBuild.InvasionSettings());
            InvasionBuild.InvasionSettings settings = overlay(def, row, InvasionBuild.InvasionSettings.class);
            // The key is taken from the map key after the overlay, so a value in the row cannot
            // replace it.
            settings.key = name;
            settings.environment.read(source);
            // Only a present list replaces the entity rows of the defaults.
            if (source.get("entitySetting_list") != null) {
                settings.entitySetting = rows(source.get("entitySetting_list")).stream()
                        .map(ConfigData::readEntitySetting).toArray(InvasionBuild.EntitySetting[]::new);
            }
            invasion.invasionSettings.put(name, settings);
        });
        return invasion;
    }

    /** Each row and each of its effect, armour and attribute rows is laid over its own defaults. */
    private static InvasionBuild.EntitySetting readEntitySetting(Map<String, Object> source) {
        // The three sub-lists are removed from a copy so overlay does not lay them over the
        // entity's own arrays; each is read row by row below, on top of fresh defaults.
        Map<String, Object> row = new LinkedHashMap<>(source);
        row.remove("effectSetting_list");
        row.remove("arrmorSetting_list");
        row.remove("attributeSetting_list");
        InvasionBuild.EntitySetting entity = overlay(new InvasionBuild.EntitySetting(), row, InvasionBuild.EntitySetting.class);
        entity.effectSetting = rows(source.get("effectSetting_list")).stream()
                .map(effect -> overlay(new InvasionBuild.EffectSetting(), effect, InvasionBuild.EffectSetting.class))
                .toArray(InvasionBuild.EffectSetting[]::new);
        entity.arrmorSetting = rows(source.get("arrmorSetting_list")).stream()
                .map(armor -> overlay(new InvasionBuild.ArrmorSetting(), armor, InvasionBuild.ArrmorSetting.class))
                .toArray(InvasionBuild.ArrmorSetting[]::new);
        entity.attributeSetting = rows(source.get("attributeSetting_list")).stream()
                .map(attribute -> {
                    InvasionBuild.AttributeSetting setting = overlay(new InvasionBuild.AttributeSetting(), attribute, InvasionBuild.AttributeSetting.class);
                    // Calculation data is read from the raw row after the overlay has set the
                    // plain fields.
                    setting.readCalculation(attribute);
                    return setting;
                })
                .toArray(InvasionBuild.AttributeSetting[]::new);
        return entity;
    }

    private static AttributeBuild readAttributes(Map<String, Object> values) {
        AttributeBuild attributes = new AttributeBuild();
        // An absent list gives no rows, so the map keeps what a new AttributeBuild holds; rows are
        // keyed by their index.
        List<Map<String, Object>> rows = rows(values.get("attributes_data_list"));
        for (int i = 0; i < rows.size(); i++) {
            AttributeBuild.AttributeData data = ConfigStructures.fromMap(rows.get(i), AttributeBuild.AttributeData.class);
            data.readCalculation(rows.get(i));
            attributes.attributes.put(String.valueOf(i), data);
        }
        return attributes;
    }

    /** An absent or empty rule list keeps the built-in phase rules. */
    private static SpawnerBuild readSpawner(Map<String, Object> values) {
        SpawnerBuild spawner = new SpawnerBuild();
        List<Map<String, Object>> rows = rows(values.get("rules_data_list"));
        // An absent or empty list returns the built-in rules unchanged.
        if (rows.isEmpty()) return spawner;
        spawner.rules = new LinkedHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            // Rows become phase_1, phase_2 and so on in list order, after nest has turned their
            // dotted keys into nested objects for fromMap.
            spawner.rules.put("phase_" + (i + 1), ConfigStructures.fromMap(nest(rows.get(i)), SpawnerBuild.Rule.class));
        }
        return spawner;
    }

    private static Map<String, ArrmorBuild.Arrmor> readArmorRows(Object raw) {
        Map<String, ArrmorBuild.Arrmor> result = new LinkedHashMap<>();
        List<Map<String, Object>> rows = rows(raw);
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            ArrmorBuild.Arrmor def = new ArrmorBuild.Arrmor();
            EquipmentSlot slot;
            try {
                // A missing slot takes the default; the name is upper-cased in the root locale, so
                // "head" matches HEAD whatever the system language.
                slot = row.get("slot") instanceof String name ? EquipmentSlot.valueOf(name.toUpperCase(Locale.ROOT)) : def.slot;
            } catch (IllegalArgumentException e) {
                // A slot the game does not have skips the row.
                continue;
            }
            // Row keys stay at the list index even when an earlier row was skipped, so the keys
            // can have gaps.
            result.put(String.valueOf(i), new ArrmorBuild.Arrmor(str(row, "id", def.id), dbl(row, "chance", def.chance),
                    bool(row, "enchanted", def.enchanted), enchantes(row.get("enchantes_list")), str(row, "tag", def.tag),
                    slot, integer(row, "day", def.day), integer(row, "end_day", def.end_day)));
        }
        return result;
    }

    /** Rows of id, chance, level and maxLevel, as the enchantes_list editor stores them. */
    private static ArrmorBuild.Enchante[] enchantes(Object raw) {
        List<ArrmorBuild.Enchante> result = new ArrayList<>();
        for (Map<String, Object> row : rows(raw)) {
            result.add(new ArrmorBuild.Enchante(str(row, "id", ""), dbl(row, "chance", 0.0D),
                    new ArrmorBuild.LevelRange(integer(row, "level", 1), integer(row, "maxLevel", 5))));
        }
        return result.toArray(new ArrmorBuild.Enchante[0]);
    }

    // ------------------------------------------------------------------
    // Value helpers
    // ------------------------------------------------------------------

    /**
     * Dynamic group rows: a List of maps, or the older map of index to map. Entries that are not
     * maps are skipped; anything else gives no rows.
     */
    private static List<Map<String, Object>> rows(Object raw) {
        List<Map<String, Object>> result = new ArrayList<>();
        // A List is used as it is and a Map through its values in iteration order; null or any
        // other type gives no rows.
        Iterable<?> items = raw instanceof List<?> list ? list : raw instanceof Map<?, ?> map ? map.values() : List.of();
        for (Object item : items) {
            if (item instanceof Map<?, ?>) result.add(ConfigStructures.castMap(item));
        }
        return result;
    }

    /**
     * Turns editor rows into the shape of the data classes: "a.b" keys become nested objects and a
     * "_list" suffix is dropped, recursively. {"max_count.min": 1, "effectSetting_list": [...]}
     * becomes {"max_count": {"min": 1}, "effectSetting": [...]}.
     */
    private static Map<String, Object> nest(Map<String, Object> row) {
        Map<String, Object> result = new LinkedHashMap<>();
        row.forEach((key, value) -> {
            Object converted = value;
            if (value instanceof Map<?, ?>) converted = nest(ConfigStructures.castMap(value));
            else if (value instanceof List<?> list) {
                List<Object> items = new ArrayList<>();
                for (Object item : list) items.add(item instanceof Map<?, ?> ? nest(ConfigStructures.castMap(item)) : item);
                converted = items;
            }
            // The suffix is dropped before splitting, so "a.b_list" becomes the path a, b.
            String name = key.endsWith("_list") ? key.substring(0, key.length() - "_list".length()) : key;
            String[] path = name.split("\\.");
            Map<String, Object> target = result;
            // Intermediate maps are created on first use and reused, so "max_count.min" and
            // "max_count.max" end up in one nested object.
            for (int i = 0; i < path.length - 1; i++) {
                target = ConfigStructures.castMap(target.computeIfAbsent(path[i], k -> new LinkedHashMap<String, Object>()));
            }
            target.put(path[path.length - 1], converted);
        });
        return result;
    }

    /** The defaults with the row's values laid over them, field by field and nested object by nested object. */
    private static <T> T overlay(T defaults, Map<String, Object> row, Class<T> type) {
        // Both sides become JSON trees, so overlay works for any type Gson can serialize; the
        // result is a new object read from the merged tree.
        JsonObject tree = GSON.toJsonTree(defaults).getAsJsonObject();
        merge(tree, GSON.toJsonTree(nest(row)).getAsJsonObject());
        return GSON.fromJson(tree, type);
    }

    private static void merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            JsonElement old = target.get(entry.getKey());
            // Only object meets object recursively; anything else, arrays included, replaces the
            // default whole. A default {a:{x:1,y:2}} with a row {a:{y:5}} gives {a:{x:1,y:5}}.
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                target.add(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Sets the public int, long, float, double, boolean and String fields of target whose names
     * appear in source with a value of a matching kind; other keys are ignored.
     */
    private static void readFields(Object target, Map<String, Object> source) {
        // getFields lists only public fields, including inherited ones.
        for (Field field : target.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            Object value = source.get(field.getName());
            // Absent keys and null values leave the field as it was.
            if (value == null) continue;
            try {
                Class<?> type = field.getType();
                // A Number is narrowed to the field type, so 2.9 in an int field gives 2. A String
                // field accepts any non-null value through toString, so a number 5 becomes "5".
                if (type == int.class && value instanceof Number n) field.setInt(target, n.intValue());
                else if (type == long.class && value instanceof Number n) field.setLong(target, n.longValue());
                else if (type == float.class && value instanceof Number n) field.setFloat(target, n.floatValue());
                else if (type == double.class && value instanceof Number n) field.setDouble(target, n.doubleValue());
                else if (type == boolean.class && value instanceof Boolean b) field.setBoolean(target, b);
                else if (type == String.class) field.set(target, value.toString());
            } catch (IllegalAccessException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    /** Writes the same kinds of fields readFields reads, except the skipped names. */
    private static void writeFields(Object source, Map<String, Object> target, String... skip) {
        Set<String> skipped = Set.of(skip);
        for (Field field : source.getClass().getFields()) {
            Class<?> type = field.getType();
            if (Modifier.isStatic(field.getModifiers()) || skipped.contains(field.getName())) continue;
            // Maps, arrays and other object fields are left out; primitive values are stored
            // boxed.
            if (!type.isPrimitive() && type != String.class) continue;
            try {
                target.put(field.getName(), field.get(source));
            } catch (IllegalAccessException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    /** A copy of values[key] as a map, stored back under key so writes reach the template. */
    private static Map<String, Object> section(Map<String, Object> values, String key) {
        // The copy is stored back under the key before it is returned, so puts into it reach
        // values while the old nested map stays unchanged.
        Map<String, Object> copy = new LinkedHashMap<>(ConfigStructures.castMap(values.get(key)));
        values.put(key, copy);
        return copy;
    }

    private static int integer(Map<String, Object> map, String key, int fallback) {
        // A Number is narrowed with intValue; anything else, null included, gives the fallback.
        return map.get(key) instanceof Number number ? number.intValue() : fallback;
    }

    private static double dbl(Map<String, Object> map, String key, double fallback) {
        return map.get(key) instanceof Number number ? number.doubleValue() : fallback;
    }

    private static boolean bool(Map<String, Object> map, String key, boolean fallback) {
        return map.get(key) instanceof Boolean value ? value : fallback;
    }

    private static String str(Map<String, Object> map, String key, String fallback) {
        Object value = map.get(key);
        // Any non-null value becomes text through toString; only a missing or null entry gives the
        // fallback.
        return value == null ? fallback : value.toString();
    }
}
