/*
 * Static registry of component factories. Each new capability calls applyRegisteredComponents to
 * get fresh instances, so only factories registered before a capability is built end up in it.
 */
package org.com.bunkercore.capability;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Bunkercore 自身使用的数据组件注册表。
 *
 * 其他模块通过 registerComponent 接入，capability 初始化时会统一应用这些组件。
 */
public class BunkerCoreRegistry {
    private static final Map<String, Supplier<BunkerCoreData.INbtSerializableData>> COMPONENT_FACTORIES
            = new HashMap<>();
    /**
     * Keeps insertion order. A re-registered key keeps its original place and is never removed,
     * even if its new factory no longer builds a valued component.
     */
    private static final Set<String> VALUED_COMPONENT_IDS = new LinkedHashSet<>();

    // 注册一个组件工厂，并试创建一次实例以记录其中的数值型组件。
    public static void registerComponent(String key, Supplier<BunkerCoreData.INbtSerializableData> componentFactory) {
        COMPONENT_FACTORIES.put(key, componentFactory);
        try {
            // The probe instance is discarded. A factory that throws here is still registered but
            // is not marked as valued.
            if (componentFactory.get() instanceof IValuedComponent) {
                VALUED_COMPONENT_IDS.add(key);
            }
        } catch (Exception ignored) {
            // 此时无法创建实例的组件不计为数值型组件
        }
    }

    public static Set<String> getValuedComponentIds() {
        return Collections.unmodifiableSet(VALUED_COMPONENT_IDS);
    }

    public static boolean isValuedComponent(String key) {
        return key != null && VALUED_COMPONENT_IDS.contains(key);
    }

    // 把所有注册过的组件实例化并注册到当前 capability 容器中。
    public static void applyRegisteredComponents(BunkerCoreData data) {
        // Each factory is called once per container, giving every capability its own instances.
        // Iteration follows HashMap order, so registration order is not kept.
        COMPONENT_FACTORIES.forEach((key, factory) ->
                data.registerComponent(key, factory.get()));
    }
}
