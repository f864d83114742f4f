/*
 * Applies per-entity-type attribute formulas from the loaded config to living entities, and
 * removes them when they stop applying. clearAndBuildCache groups config entries by EntityID into
 * an immutable map and bumps cacheVersion. attribute flags an entity for immediate evaluation, and
 * tickUpdateAttributes evaluates on every tenth call, or at once when the entity is flagged. A
 * pass backs up base values under ORIGINAL_PREFIX keys in persistent data and computes each
 * in-range formula with variables from injectEntityAttributes. It then stores the day and cache
 * version it used, so later passes are skipped until either one changes or a backed-up base moves.
 */
package com.solsanor.event.helper;

import com.solsanor.client.config.data.AttributeBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.level.register.RegisterEntityAttributes;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.tools.ExpressionEvaluatorTool;
import com.solsanor.utils.type.AttributeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public class AttributeHelper {

    /**
     * The whole map is replaced through this volatile field, so a reader sees either the old map
     * or the complete new one.
     */
    private static volatile Map<String, List<AttributeBuild.AttributeData>> ENTITY_ATTR_CACHE = Map.of();
    /**
     * Each entity stores this value after a pass, so bumping it makes each entity's next pass miss
     * the skip check.
     */
    private static volatile long cacheVersion = 0;

    private static final String ORIGINAL_PREFIX = ModUtils.KeyWraps("orig_");
    private static final String FIRST_APPLY = ModUtils.KeyWraps("needs_first_attr_apply");

    public static void clearAndBuildCache() {
        Map<String, List<AttributeBuild.AttributeData>> fresh = new HashMap<>();

        if (ConfigData.AttributeConfigData != null && ConfigData.AttributeConfigData.attributes != null) {
            for (AttributeBuild.AttributeData config : ConfigData.AttributeConfigData.attributes.values()) {
                if (config != null && config.EntityID != null && !config.EntityID.trim().isEmpty()) {
                    fresh.computeIfAbsent(config.EntityID, ignored -> new ArrayList<>()).add(config);
                }
            }
        }

        // 发布前将各实体的配置列表冻结为不可变副本。
        fresh.replaceAll((entityId, configs) -> List.copyOf(configs));
        ENTITY_ATTR_CACHE = Map.copyOf(fresh);
        cacheVersion++;
    }

    /**
     * Only sets the flag; the entity's next tickUpdateAttributes call sees it and evaluates
     * without waiting for the timer.
     */
    public static void attribute(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        entity.getPersistentData().m_128379_(FIRST_APPLY, true);
    }

    public static void tickUpdateAttributes(LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity.m_9236_().m_5776_()) {
            return;
        }

        boolean firstApplication = entity.getPersistentData().m_128471_(FIRST_APPLY);
        String tickKey = ModUtils.KeyWraps("attr_tick_timer");
        // Between passes the stored timer runs 1 to 9. Starting from a stored 0, nine calls only
        // store the count, and the tenth (nextTick 10) resets it to 0 and evaluates. A flagged
        // entity, or a stored value that gives nextTick of 0 or less, evaluates at once.
        int nextTick = entity.getPersistentData().m_128451_(tickKey) + 1;

        if (!firstApplication && nextTick > 0 && nextTick < 10) {
            entity.getPersistentData().m_128405_(tickKey, nextTick);
            return;
        }

        entity.getPersistentData().m_128405_(tickKey, 0);
        evaluateAndApplyAttributes(entity, firstApplication);
    }

    private static void evaluateAndApplyAttributes(LivingEntity entity, boolean firstApplication) {
        boolean enabled = ConfigData.isDayEnable("enable")
                && ConfigData.isModeEnable("attribute_enable")
                && ConfigData.isDayEnable("attribute");
        long day = ConfigData.effectiveDay();
        String dayKey = ModUtils.KeyWraps("attr_active_day_lock");
        String versionKey = ModUtils.KeyWraps("attr_cache_version");
        // A missing key reads as -1, which a non-negative cacheVersion never equals, so an entity
        // without locks takes a full pass.
        long lockedDay = entity.getPersistentData().m_128441_(dayKey)
                ? entity.getPersistentData().m_128454_(dayKey) : -1L;
        long lockedVersion = entity.getPersistentData().m_128441_(versionKey)
                ? entity.getPersistentData().m_128454_(versionKey) : -1L;
        // The flag is consumed whichever branch follows, so each attribute call forces exactly one
        // immediate pass.
        entity.getPersistentData().m_128473_(FIRST_APPLY);

        // When disabled, every backed-up attribute is cleared (the active set is empty) and the
        // day lock becomes -1, so a later enabled pass on a non-negative day does not take the
        // skip below.
        if (!enabled) {
            restoreUnusedAttributes(entity, Set.of());
            entity.getPersistentData().m_128356_(dayKey, -1L);
            entity.getPersistentData().m_128356_(versionKey, cacheVersion);
            return;
        }

        // The pass is skipped only when nothing feeding the result has moved: same day, same cache
        // version, and every backed-up base still equal to its stored copy.
        if (!firstApplication && lockedDay == day && lockedVersion == cacheVersion
                && !baseValuesChanged(entity)) {
            return;
        }

        String entityId = ModUtils.getEntityTypeID(entity.m_6095_());
        List<AttributeBuild.AttributeData> configs = ENTITY_ATTR_CACHE.getOrDefault(entityId, List.of());
        Set<Attribute> active = new HashSet<>();

        // Every AttributeType attribute gets a backup first. Those the loop below does not mark
        // active are then handed to ModUtils.clearAttributeValue, and lose their backup, in
        // restoreUnusedAttributes.
        if (!configs.isEmpty()) {
            for (AttributeType type : AttributeType.values()) {
                if (type.attribute == null) {
                    continue;
                }
                AttributeInstance instance = entity.m_21051_(type.attribute);
                ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(type.attribute);
                if (instance != null && id != null) {
                    backupBase(entity, instance, id.toString());
                }
            }

            ExpressionEvaluatorTool evaluator = new ExpressionEvaluatorTool();
            injectEntityAttributes(entity, evaluator);

            for (AttributeBuild.AttributeData config : configs) {
                // An entry applies on days start through end inclusive; start 3 and end 5 covers
                // days 3, 4 and 5.
                if (config.id == null || day < config.start || day > config.end) {
                    continue;
                }
                net.minecraft.world.entity.ai.attributes.Attribute attribute = ModUtils.getAttribute(config.id);
                AttributeInstance instance = attribute == null ? null : entity.m_21051_(attribute);
                if (instance == null) {
                    continue;
                }
                // The attribute is marked active before its formula runs, so a formula that throws
                // still keeps its backup and is not cleared.
                active.add(attribute);
                backupBase(entity, instance, config.id);
                try {
                    double base = instance.m_22115_();
                    double calculated = config.calculate(evaluator, config.value, base);
                    // The cap only lowers the value: a calculated 55 with max 40 gives 40, while
                    // 30 stays 30. Non-finite values, and for Attributes.f_22276_ any non-positive
                    // raw result, cap or final value, throw into the catch below. The catch logs
                    // the error and never reaches setAttributeValue.
                    double finalVal = Math.min(calculated, config.max);
                    if (!Float.isFinite(config.max) || !Double.isFinite(finalVal)
                            || (attribute == Attributes.f_22276_ && (calculated <= 0.0D || config.max <= 0.0F || finalVal <= 0.0D))) {
                        throw new IllegalArgumentException("生命上限必须为正数，属性值与上限必须为有限数值");
                    }
                    ModUtils.setAttributeValue(entity, attribute, finalVal);
                } catch (Exception e) {
                    ModUtils.error("动态属性公式解析异常！实体ID: {}, 属性: {}, 公式: {}, 错误信息: {}",
                            entityId, config.id, config.value, e.getMessage());
                }
            }
        }

        // This also runs when the entity type has no configs, so a type removed from the config
        // loses all its backed-up attributes on its next full pass.
        restoreUnusedAttributes(entity, active);
        entity.getPersistentData().m_128356_(dayKey, day);
        entity.getPersistentData().m_128356_(versionKey, cacheVersion);
    }

    private static void backupBase(LivingEntity entity, AttributeInstance instance, String id) {
        // 备份的基础值用于变更检测，并标记移除时需要恢复的属性。
        entity.getPersistentData().m_128347_(ORIGINAL_PREFIX + id, instance.m_22115_());
    }

    private static boolean baseValuesChanged(LivingEntity entity) {
        // Uses exact comparison, so any change to a backed-up base forces a recompute; keys whose
        // attribute no longer resolves are ignored.
        for (String key : entity.getPersistentData().m_128431_()) {
            if (!key.startsWith(ORIGINAL_PREFIX)) {
                continue;
            }
            var attribute = ModUtils.getAttribute(key.substring(ORIGINAL_PREFIX.length()));
            AttributeInstance instance = attribute == null ? null : entity.m_21051_(attribute);
            if (instance != null && Double.compare(instance.m_22115_(),
                    entity.getPersistentData().m_128459_(key)) != 0) {
                return true;
            }
        }
        return false;
    }

    private static void restoreUnusedAttributes(LivingEntity entity, Set<Attribute> active) {
        // Iterates a copy of the keys because matching keys are removed inside the loop. A backup
        // whose id no longer resolves is dropped without clearing anything.
        for (String key : new HashSet<>(entity.getPersistentData().m_128431_())) {
            if (!key.startsWith(ORIGINAL_PREFIX)) {
                continue;
            }
            var attribute = ModUtils.getAttribute(key.substring(ORIGINAL_PREFIX.length()));
            if (attribute == null || !active.contains(attribute)) {
                if (attribute != null) {
                    ModUtils.clearAttributeValue(entity, attribute);
                }
                entity.getPersistentData().m_128473_(key);
            }
        }
    }

    public static void injectEntityAttributes(LivingEntity entity, ExpressionEvaluatorTool evaluator) {
        evaluator.setVariable("day", (double) ConfigData.effectiveDay());
        evaluator.setVariable(AttributeType.health.name(), BloodMoonHealthHelper.healthForCalculation(entity));
        for (AttributeType type : AttributeType.values()) {
            if (type.attribute != null) {
                AttributeInstance instance = entity.m_21051_(type.attribute);
                // An attribute the entity lacks reads as 0. BUILD_SPEED at or below 0 falls back
                // to the attribute's m_22082_ value when the entity has that attribute.
                double value = instance == null ? 0.0D : instance.m_22115_();
                if (type.attribute == RegisterEntityAttributes.BUILD_SPEED && instance != null && value <= 0.0D) {
                    value = type.attribute.m_22082_();
                }
                evaluator.setVariable(type.name(), value);
            }
        }
    }
}
