/*
 * Holds one mutable set of tunable values, each public field starting at the default given in its
 * initializer. The static read builds a new instance from a loosely typed string-keyed map. It
 * clamps every numeric entry into a fixed range and falls back to the default for missing or
 * unusable entries. It then upgrades old stored defaults according to the map's
 * dragonSettingsVersion and forces each min/max pair into order. toMap writes the values back
 * under the same keys, stamped as version 4, so its output read again skips all of the upgrade
 * steps.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Fields are public and unsynchronized, so callers can change them directly. read never hands back
 * a shared instance: each call creates a fresh one, even for a null map.
 */
public final class CorpseDragonBuild {
    public boolean enabled = true;
    /**
     * read clamps this to -1..1_000_000, so the default of -1 is the lowest value that survives a
     * load.
     */
    public int maximumDaysOverride = -1;
    /**
     * Besides its own range, each of these is only bounded by read when it is loaded from a map.
     * Values assigned directly to the field are not checked.
     */
    public int minimumZombies = 10, clusterRadius = 24, playerScanRadius = 64, scanIntervalTicks = 100, collapseTicks = 100, existingDragonExclusionRadius = 256;
    /**
     * List.of gives an unmodifiable list, and read replaces it with another unmodifiable list from
     * toList(). Callers must assign a new list rather than add to this one.
     */
    public List<String> dimensions = List.of("minecraft:overworld");
    /**
     * inheritedHealthFraction may reach 10 and bloodMoonAttributeMultiplier has a floor of 1 in
     * read, so neither is limited to a 0..1 fraction.
     */
    public double manualHealth = 2500.0, birthHealthBonus = 200.0, inheritedHealthFraction = 0.25, armor = 25.0, bloodMoonAttributeMultiplier = 2.0;
    public int followRange = 160; public double patrolSpeed = 0.55, chaseSpeed = 0.95, flightSpeed = 2.6, ascentSpeed = 2.2;
    /**
     * groundRestMinTicks and groundRestMaxTicks form a pair. After clamping, read raises the
     * maximum to the minimum if it is lower, for example min 300 and max 100 become 300 and 300.
     */
    public int patrolFlightIntervalTicks = 240, patrolFlightDurationTicks = 240; public double airborneFraction = .85; public int groundRestMinTicks = 80, groundRestMaxTicks = 160;
    /**
     * The damage pair is ordered the same way in read, so maximumDamage is never below
     * minimumDamage after a load.
     */
    public double minimumDamage = 45.0, maximumDamage = 55.0; public int beamRange = 192, beamWindupTicks = 70, beamActiveTicks = 80;
    public int headComboMax = 3, headComboIntervalTicks = 10, headComboCooldownTicks = 80; public double headAttackRange = 14.0;
    public double corruptBreathDamage = 1.5;
    public int summonMinCount = 10, summonMaxCount = 15, summonNearbyLimit = 30, summonRadius = 48, summonCooldownTicks = 600;
    public double tailLaunchChance = .65, devourBelowHealthFraction = .30, devourChance = .30, devourHealMin = .02, devourHealMax = .10;
    public int woundedTicks = 300; public double woundedHealMin = .02, woundedHealMax = .05, adaptedVariantChance = .15, enragedVariantChance = .15, viralVariantChance = .15;
    public int tremorIntervalTicks = 100, skillCooldownTicks = 20, diveHeight = 36, diveImpactRadius = 24; public double diveChance = .20; public int diveCooldownTicks = 400;
    /**
     * Both meteor count and meteor radius are min/max pairs that read orders after clamping.
     * Counts fall within 1..15 and radii within 1..5.
     */
    public int meteorCooldownTicks = 600, meteorWarningTicks = 60, meteorReleaseIntervalTicks = 12; public double meteorMinimumSpacing = 5.0; public int meteorCountMin = 10, meteorCountMax = 15, meteorRadiusMin = 3, meteorRadiusMax = 5; public double meteorFallAcceleration = .45, meteorFallMaxSpeed = 8.0;
    public double miniBeamDamageFraction = .15; public int miniBeamWindupTicks = 70, miniBeamCooldownTicks = 160;
    /**
     * The passive tick fields have a floor of 20 in read, except passiveCooldownTicks, which may
     * be 0. The last five doubles accept negative values down to -2.
     */
    public int corpseTicks = 120, passiveCooldownTicks = 2400, passivePhysicalTicks = 240, passiveDamageTicks = 320, passiveHealTicks = 600, passiveRangedTicks = 240, passivePortalTicks = 400, passiveRepelTicks = 320, probeDurationTicks = 600; public double whiteHoleChance = .12; public double passiveDamageBonus = .25, passiveHealFraction = .45, probeMultiplier = 2.25; public double beamMouthForwardOffset = .6, beamMouthVerticalOffset = -.15;
    /**
     * adaptationStep is capped at 0.5 and adaptationMax at 0.85 when read, so a stored 0.9 loads
     * as 0.85.
     */
    public boolean terrainEnabled = true; public int blocksPerTick = 256, maximumFlyingDebris = 32, adaptationHits = 3; public double adaptationStep = .25, adaptationMax = .85;
    /**
     * The order of steps matters. Fields are clamped first, then the version upgrades compare the
     * clamped values with old defaults, and only then are min/max pairs reordered. An upgraded
     * minimumDamage of 45 therefore still lifts a lower maximumDamage.
     */
    public static CorpseDragonBuild read(Map<String, Object> v) {
        // A null map yields pure defaults. enabled changes only for a real Boolean, so the string
        // "false" leaves it true.
        var d = new CorpseDragonBuild(); if (v == null) return d; if (v.get("enabled") instanceof Boolean b) d.enabled = b;
        // Integer fields pass through the double parser and are then cast, which truncates. A
        // stored 24.9 for clusterRadius becomes 24, and 5 for minimumZombies is raised to its
        // floor of 10.
        d.maximumDaysOverride = (int) number(v, "maximumDaysOverride", d.maximumDaysOverride, -1, 1_000_000); d.minimumZombies = (int) number(v, "minimumZombies", d.minimumZombies, 10, 128); d.clusterRadius = (int) number(v, "clusterRadius", d.clusterRadius, 8, 64); d.playerScanRadius = (int) number(v, "playerScanRadius", d.playerScanRadius, 24, 128); d.scanIntervalTicks = (int) number(v, "scanIntervalTicks", d.scanIntervalTicks, 20, 24000); d.collapseTicks = (int) number(v, "collapseTicks", d.collapseTicks, 40, 400); d.existingDragonExclusionRadius = (int) number(v, "existingDragonExclusionRadius", d.existingDragonExclusionRadius, 128, 1024);
        // Only a List entry is used. Non-string elements and ids for which
        // ResourceLocation.m_135820_ returns null are dropped, and duplicates keep their first
        // position. An input of "minecraft:overworld", 5, "minecraft:overworld" gives one entry,
        // and the result may be empty.
        if (v.get("dimensions") instanceof List<?> ids) d.dimensions = ids.stream().filter(String.class::isInstance).map(String.class::cast).filter(id -> ResourceLocation.m_135820_(id) != null).distinct().toList();
        // The version check below uses the same parser with a fallback of 0. A map without
        // dragonSettingsVersion, or with an unparsable one, counts as version 0.
        d.manualHealth = number(v, "manualHealth", d.manualHealth, 1, 1_000_000);
        // Settings written before version three replace the former 200 health default.
        if (number(v, "dragonSettingsVersion", 0, 0, 1_000_000) < 3 && Math.abs(d.manualHealth - 200.0) < 1.0E-9) d.manualHealth = 2500.0;
        // birthHealthBonus has a floor of 1, so a stored 0 loads as 1.
        d.birthHealthBonus = number(v, "birthHealthBonus", d.birthHealthBonus, 1, 1_000_000); d.inheritedHealthFraction = number(v, "inheritedHealthFraction", d.inheritedHealthFraction, 0, 10); d.armor = number(v, "armor", d.armor, 0, 1000); d.bloodMoonAttributeMultiplier = number(v, "bloodMoonAttributeMultiplier", d.bloodMoonAttributeMultiplier, 1, 10);
        // followRange clamps to 48..256, so the default of 160 sits inside the range.
        // airborneFraction is held between 0.5 and 0.99.
        d.followRange = (int) number(v, "followRange", d.followRange, 48, 256); d.patrolSpeed = number(v, "patrolSpeed", d.patrolSpeed, .1, 2); d.chaseSpeed = number(v, "chaseSpeed", d.chaseSpeed, .1, 3); d.flightSpeed = number(v, "flightSpeed", d.flightSpeed, .2, 6); d.ascentSpeed = number(v, "ascentSpeed", d.ascentSpeed, .2, 4); d.patrolFlightIntervalTicks = (int) number(v, "patrolFlightIntervalTicks", d.patrolFlightIntervalTicks, 80, 2400); d.patrolFlightDurationTicks = (int) number(v, "patrolFlightDurationTicks", d.patrolFlightDurationTicks, 80, 2400); d.airborneFraction = number(v, "airborneFraction", d.airborneFraction, .5, .99); d.groundRestMinTicks = (int) number(v, "groundRestMinTicks", d.groundRestMinTicks, 20, 600); d.groundRestMaxTicks = (int) number(v, "groundRestMaxTicks", d.groundRestMaxTicks, 20, 1200);
        // beamWindupTicks is held to the narrow 60..80 band, so a stored 200 loads as 80.
        d.minimumDamage = number(v, "minimumDamage", d.minimumDamage, .1, 1000); d.maximumDamage = number(v, "maximumDamage", d.maximumDamage, .1, 10000); d.beamRange = (int) number(v, "beamRange", d.beamRange, 48, 256); d.beamWindupTicks = (int) number(v, "beamWindupTicks", d.beamWindupTicks, 60, 80); d.beamActiveTicks = (int) number(v, "beamActiveTicks", d.beamActiveTicks, 40, 160);
        // headComboMax allows at most 3, matching its default.
        d.headComboMax = (int) number(v, "headComboMax", d.headComboMax, 1, 3); d.headComboIntervalTicks = (int) number(v, "headComboIntervalTicks", d.headComboIntervalTicks, 6, 30); d.headComboCooldownTicks = (int) number(v, "headComboCooldownTicks", d.headComboCooldownTicks, 40, 240); d.headAttackRange = number(v, "headAttackRange", d.headAttackRange, 8, 18);
        d.corruptBreathDamage = number(v, "corruptBreathDamage", d.corruptBreathDamage, 0.1, 100);
        // Both summon counts are limited to 10 to 15, and the end of read then keeps the maximum
        // at or above the minimum.
        d.summonMinCount = (int) number(v, "summonMinCount", d.summonMinCount, 10, 15); d.summonMaxCount = (int) number(v, "summonMaxCount", d.summonMaxCount, 10, 15); d.summonNearbyLimit = (int) number(v, "summonNearbyLimit", d.summonNearbyLimit, 10, 30); d.summonRadius = (int) number(v, "summonRadius", d.summonRadius, 16, 96); d.summonCooldownTicks = (int) number(v, "summonCooldownTicks", d.summonCooldownTicks, 100, 2400);
        // All chances and heal amounts on this line are clamped to 0..1, except
        // devourBelowHealthFraction, which stays within 0.05..0.95. devourHealMax is ordered
        // against devourHealMin at the end of read.
        d.tailLaunchChance = number(v, "tailLaunchChance", d.tailLaunchChance, 0, 1); d.devourBelowHealthFraction = number(v, "devourBelowHealthFraction", d.devourBelowHealthFraction, .05, .95); d.devourChance = number(v, "devourChance", d.devourChance, 0, 1); d.devourHealMin = number(v, "devourHealMin", d.devourHealMin, 0, 1); d.devourHealMax = number(v, "devourHealMax", d.devourHealMax, 0, 1);
        d.woundedTicks = (int) number(v, "woundedTicks", d.woundedTicks, 20, 12000); d.woundedHealMin = number(v, "woundedHealMin", d.woundedHealMin, 0, 1); d.woundedHealMax = number(v, "woundedHealMax", d.woundedHealMax, 0, 1); d.adaptedVariantChance = number(v, "adaptedVariantChance", d.adaptedVariantChance, 0, 1); d.enragedVariantChance = number(v, "enragedVariantChance", d.enragedVariantChance, 0, 1); d.viralVariantChance = number(v, "viralVariantChance", d.viralVariantChance, 0, 1);
        // The keys here are read in a different order from their field declarations. Each key is
        // independent, so the order does not change the result.
        d.passiveCooldownTicks = (int) number(v, "passiveCooldownTicks", d.passiveCooldownTicks, 0, 72000); d.whiteHoleChance = number(v, "whiteHoleChance", d.whiteHoleChance, 0, 1); d.passivePhysicalTicks = (int) number(v, "passivePhysicalTicks", d.passivePhysicalTicks, 20, 12000); d.probeDurationTicks = (int) number(v, "probeDurationTicks", d.probeDurationTicks, 20, 12000); d.passivePortalTicks = (int) number(v, "passivePortalTicks", d.passivePortalTicks, 20, 12000); d.passiveRangedTicks = (int) number(v, "passiveRangedTicks", d.passiveRangedTicks, 20, 12000); d.passiveHealTicks = (int) number(v, "passiveHealTicks", d.passiveHealTicks, 20, 12000); d.passiveRepelTicks = (int) number(v, "passiveRepelTicks", d.passiveRepelTicks, 20, 12000); d.passiveDamageTicks = (int) number(v, "passiveDamageTicks", d.passiveDamageTicks, 20, 12000); d.passiveDamageBonus = number(v, "passiveDamageBonus", d.passiveDamageBonus, -2, 10); d.passiveHealFraction = number(v, "passiveHealFraction", d.passiveHealFraction, -2, 10); d.probeMultiplier = number(v, "probeMultiplier", d.probeMultiplier, -2, 10); d.beamMouthForwardOffset = number(v,"beamMouthForwardOffset",d.beamMouthForwardOffset,-2,10); d.beamMouthVerticalOffset = number(v,"beamMouthVerticalOffset",d.beamMouthVerticalOffset,-2,10);
        // skillCooldownTicks may go as low as 5, while diveCooldownTicks keeps a floor of 100.
        d.tremorIntervalTicks = (int) number(v, "tremorIntervalTicks", d.tremorIntervalTicks, 40, 1200); d.skillCooldownTicks = (int) number(v, "skillCooldownTicks", d.skillCooldownTicks, 5, 1200); d.diveHeight = (int) number(v, "diveHeight", d.diveHeight, 16, 96); d.diveImpactRadius = (int) number(v, "diveImpactRadius", d.diveImpactRadius, 8, 48); d.diveChance = number(v, "diveChance", d.diveChance, 0, 1); d.diveCooldownTicks = (int) number(v,"diveCooldownTicks",d.diveCooldownTicks,100,2400);
        // meteorMinimumSpacing is clamped to 3..6 and meteorFallMaxSpeed to 4..12.
        d.meteorCooldownTicks = (int) number(v, "meteorCooldownTicks", d.meteorCooldownTicks, 160, 24000); d.meteorWarningTicks = (int) number(v, "meteorWarningTicks", d.meteorWarningTicks, 30, 200); d.meteorReleaseIntervalTicks = (int) number(v,"meteorReleaseIntervalTicks",d.meteorReleaseIntervalTicks,6,24); d.meteorMinimumSpacing = number(v,"meteorMinimumSpacing",d.meteorMinimumSpacing,3,6); d.meteorCountMin = (int) number(v, "meteorCountMin", d.meteorCountMin, 1, 15); d.meteorCountMax = (int) number(v, "meteorCountMax", d.meteorCountMax, 1, 15); d.meteorRadiusMin = (int) number(v, "meteorRadiusMin", d.meteorRadiusMin, 1, 5); d.meteorRadiusMax = (int) number(v, "meteorRadiusMax", d.meteorRadiusMax, 1, 5); d.meteorFallAcceleration = number(v,"meteorFallAcceleration",d.meteorFallAcceleration,.05,1.5); d.meteorFallMaxSpeed = number(v,"meteorFallMaxSpeed",d.meteorFallMaxSpeed,4,12);
        d.miniBeamDamageFraction = number(v, "miniBeamDamageFraction", d.miniBeamDamageFraction, .01, 1); d.miniBeamWindupTicks = (int) number(v, "miniBeamWindupTicks", d.miniBeamWindupTicks, 60, 80); d.miniBeamCooldownTicks = (int) number(v, "miniBeamCooldownTicks", d.miniBeamCooldownTicks, 60, 2400);
        // terrainEnabled, like enabled, changes only for a real Boolean. maximumFlyingDebris may
        // be 0. corpseTicks has a floor of 96.
        d.corpseTicks = (int) number(v, "corpseTicks", d.corpseTicks, 96, 1200); if (v.get("terrainEnabled") instanceof Boolean b1) d.terrainEnabled = b1; d.blocksPerTick = (int) number(v, "blocksPerTick", d.blocksPerTick, 16, 1024); d.maximumFlyingDebris = (int) number(v, "maximumFlyingDebris", d.maximumFlyingDebris, 0, 64); d.adaptationHits = (int) number(v, "adaptationHits", d.adaptationHits, 1, 100); d.adaptationStep = number(v, "adaptationStep", d.adaptationStep, 0, 0.5); d.adaptationMax = number(v, "adaptationMax", d.adaptationMax, 0, 0.85);
        // Settings written before version four have their untouched old defaults replaced.
        if (number(v, "dragonSettingsVersion", 0, 0, 1_000_000) < 4) { if (d.minimumDamage == 5) d.minimumDamage = 45; if (d.maximumDamage == 50) d.maximumDamage = 55; if (d.flightSpeed == 1.8) d.flightSpeed = 2.6; if (d.ascentSpeed == 1.8) d.ascentSpeed = 2.2; if (d.corruptBreathDamage == 2) d.corruptBreathDamage = 1.5; if (d.miniBeamDamageFraction == 0.2) d.miniBeamDamageFraction = 0.15; if (d.adaptationMax == 0.75) d.adaptationMax = 0.85; }
        // Unlike the version checks, the inheritedHealthFraction upgrade tests only whether the
        // key exists. A present but unparsable version key therefore blocks it while still
        // counting as version 0 above. A stored 0.15 with no version key becomes 0.25.
        d.maximumDamage = Math.max(d.minimumDamage,d.maximumDamage); if (!v.containsKey("dragonSettingsVersion") && Math.abs(d.inheritedHealthFraction - 0.15) < 1.0E-9) d.inheritedHealthFraction = 0.25; d.devourHealMax = Math.max(d.devourHealMin,d.devourHealMax); d.meteorCountMax = Math.max(d.meteorCountMin,d.meteorCountMax); d.meteorRadiusMax = Math.max(d.meteorRadiusMin,d.meteorRadiusMax); d.groundRestMaxTicks = Math.max(d.groundRestMinTicks,d.groundRestMaxTicks); d.summonMaxCount = Math.max(d.summonMinCount,d.summonMaxCount); return d;
    }
    /**
     * Numbers are taken directly, and anything else goes through String.valueOf and parseDouble. A
     * missing key becomes the text "null", which fails to parse and returns the fallback. "12"
     * parses to 12. NaN or infinite results also return the fallback, and finite values are
     * clamped, so 300 with range 8..64 gives 64. The fallback itself is returned unclamped.
     */
    private static double number(Map<String,Object> v,String k,double fallback,double min,double max){Object raw=v.get(k);double x;try{x=raw instanceof Number e?e.doubleValue():Double.parseDouble(String.valueOf(raw));}catch(NumberFormatException ex){return fallback;}return Double.isFinite(x)?Math.max(min,Math.min(max,x)):fallback;}
    /**
     * The LinkedHashMap keeps keys in insertion order, so output lists them in the order written
     * here. The dimensions entry holds the same unmodifiable list the field refers to.
     */
    public Map<String,Object> toMap(){Map<String,Object> m=new LinkedHashMap<>();
        // The version is written as 4. A map from here read back passes neither version check, so
        // the current values are not rewritten as old defaults.
        m.put("dragonSettingsVersion",4);m.put("enabled",enabled);m.put("maximumDaysOverride",maximumDaysOverride);m.put("minimumZombies",minimumZombies);m.put("clusterRadius",clusterRadius);m.put("playerScanRadius",playerScanRadius);m.put("scanIntervalTicks",scanIntervalTicks);m.put("collapseTicks",collapseTicks);m.put("existingDragonExclusionRadius",existingDragonExclusionRadius);m.put("dimensions",dimensions);m.put("manualHealth",manualHealth);m.put("birthHealthBonus",birthHealthBonus);m.put("inheritedHealthFraction",inheritedHealthFraction);m.put("armor",armor);m.put("bloodMoonAttributeMultiplier",bloodMoonAttributeMultiplier);m.put("followRange",followRange);m.put("patrolSpeed",patrolSpeed);
        m.put("chaseSpeed",chaseSpeed);m.put("flightSpeed",flightSpeed);m.put("ascentSpeed",ascentSpeed);m.put("patrolFlightIntervalTicks",patrolFlightIntervalTicks);m.put("patrolFlightDurationTicks",patrolFlightDurationTicks);m.put("airborneFraction",airborneFraction);m.put("groundRestMinTicks",groundRestMinTicks);m.put("groundRestMaxTicks",groundRestMaxTicks);
        // After beamWindupTicks the output moves straight to the wounded and variant keys. The
        // order differs from the field order, but read looks keys up by name, so order does not
        // affect loading.
        m.put("minimumDamage",minimumDamage);m.put("maximumDamage",maximumDamage);m.put("beamRange",beamRange);m.put("beamWindupTicks",beamWindupTicks);m.put("woundedTicks",woundedTicks);m.put("woundedHealMin",woundedHealMin);m.put("woundedHealMax",woundedHealMax);m.put("adaptedVariantChance",adaptedVariantChance);m.put("enragedVariantChance",enragedVariantChance);m.put("viralVariantChance",viralVariantChance);
        m.put("passiveCooldownTicks",passiveCooldownTicks);m.put("whiteHoleChance",whiteHoleChance);m.put("passivePhysicalTicks",passivePhysicalTicks);m.put("probeDurationTicks",probeDurationTicks);m.put("passivePortalTicks",passivePortalTicks);m.put("passiveRangedTicks",passiveRangedTicks);m.put("passiveHealTicks",passiveHealTicks);m.put("passiveRepelTicks",passiveRepelTicks);m.put("passiveDamageTicks",passiveDamageTicks);m.put("passiveDamageBonus",passiveDamageBonus);m.put("passiveHealFraction",passiveHealFraction);m.put("probeMultiplier",probeMultiplier);
        // The beam offsets, head combo, summon, tail and devour keys are grouped here. Every key
        // name matches the one read looks up.
        m.put("beamMouthForwardOffset",beamMouthForwardOffset);m.put("beamMouthVerticalOffset",beamMouthVerticalOffset);m.put("beamActiveTicks",beamActiveTicks);m.put("headComboMax",headComboMax);m.put("headComboIntervalTicks",headComboIntervalTicks);m.put("headComboCooldownTicks",headComboCooldownTicks);m.put("headAttackRange",headAttackRange);m.put("corruptBreathDamage",corruptBreathDamage);m.put("summonMinCount",summonMinCount);m.put("summonMaxCount",summonMaxCount);m.put("summonNearbyLimit",summonNearbyLimit);m.put("summonRadius",summonRadius);m.put("summonCooldownTicks",summonCooldownTicks);m.put("tailLaunchChance",tailLaunchChance);m.put("devourBelowHealthFraction",devourBelowHealthFraction);m.put("devourChance",devourChance);m.put("devourHealMin",devourHealMin);m.put("devourHealMax",devourHealMax);
        m.put("tremorIntervalTicks",tremorIntervalTicks);m.put("skillCooldownTicks",skillCooldownTicks);m.put("diveHeight",diveHeight);m.put("diveImpactRadius",diveImpactRadius);m.put("diveChance",diveChance);m.put("diveCooldownTicks",diveCooldownTicks);m.put("meteorCooldownTicks",meteorCooldownTicks);m.put("meteorWarningTicks",meteorWarningTicks);m.put("meteorReleaseIntervalTicks",meteorReleaseIntervalTicks);m.put("meteorMinimumSpacing",meteorMinimumSpacing);m.put("meteorCountMin",meteorCountMin);m.put("meteorCountMax",meteorCountMax);m.put("meteorRadiusMin",meteorRadiusMin);m.put("meteorRadiusMax",meteorRadiusMax);m.put("meteorFallAcceleration",meteorFallAcceleration);m.put("meteorFallMaxSpeed",meteorFallMaxSpeed);
        m.put("miniBeamDamageFraction",miniBeamDamageFraction);m.put("miniBeamWindupTicks",miniBeamWindupTicks);m.put("miniBeamCooldownTicks",miniBeamCooldownTicks);m.put("corpseTicks",corpseTicks);m.put("terrainEnabled",terrainEnabled);
        // The map is returned without further checks, so it carries whatever values the fields
        // hold, even ones set directly outside read's ranges.
        m.put("blocksPerTick",blocksPerTick);m.put("maximumFlyingDebris",maximumFlyingDebris);m.put("adaptationHits",adaptationHits);m.put("adaptationStep",adaptationStep);m.put("adaptationMax",adaptationMax);return m;}
}
