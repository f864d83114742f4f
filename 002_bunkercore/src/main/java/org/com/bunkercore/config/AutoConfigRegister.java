/*
 * Finds every class in a mod's jar that carries AutoConfig, loads each through ConfigManager and
 * keeps the instances in a shared class-to-instance map that getConfig reads. scanAndRegister must
 * run for a mod before its configs can be fetched, and until then getConfig returns null. The
 * reload and change-check methods only walk classes already in this map. They leave the disk
 * comparison to ConfigManager and swap in a fresh instance when a file changed.
 */
package org.com.bunkercore.config;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.ModFileScanData;

import org.objectweb.asm.Type;

public class AutoConfigRegister {

    // 泛型注册表：储存已加载的所有配置类对应的实例 (配置类 -> 配置实例)

    private static final Map<Class<?>, Object> CONFIG_INSTANCES = new ConcurrentHashMap<>();


    /**
     * 扫描并注册模组配置
     */
    public static void scanAndRegister(String modId) {
        // Forge scan data records annotation types as ASM Type descriptors, so the annotation
        // class is converted to the same form before comparing.
        Type annotationType = Type.getType(AutoConfig.class);

        // 获取当前 modId 的扫描结果
        Set<ModFileScanData.AnnotationData> annotations =
                ModList.get().getModFileById(modId).getFile().getScanResult().getAnnotations();

        for (ModFileScanData.AnnotationData data : annotations) {
            // 匹配 @AutoConfig 注解
            if (data.annotationType().equals(annotationType)) {

                // 获取类的全限定名 (如 org.com.bunkercore.config.BunkerCoreConfig)
                String className = data.clazz().getClassName();

                // A failure for one class is logged and the loop continues, so one broken config
                // class does not stop the others from registering.
                try {
                    // 通过反射加载类
                    Class<?> clazz = Class.forName(className);

                    // 调用泛型加载方法
                    Object config = ConfigManager.loadConfig(clazz);

                    // loadConfig returns null when reading or creating the file threw, and such a
                    // class is left unregistered.
                    if (config != null) {
                        // 存入注册表
                        CONFIG_INSTANCES.put(clazz, config);
                        System.out.println("[Bunkercore] 自动关联并成功加载配置类: " + className);
                    }
                } catch (Exception e) {
                    System.err.println("[Bunkercore] 自动关联配置类失败: " + className);
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 核心接口：任意模组内都可以直接调用此方法获取已映射的配置实例
     * @param clazz 配置类的 Class 对象
     * @return 映射好的配置实例对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConfig(Class<T> clazz) {

        // 从注册表中获取该配置的映射实例
        // 泛型强转，将 Object 转回子模组定义的配置类型
        return (T) CONFIG_INSTANCES.get(clazz);

    }




    // 扫描并重载所有已注册且文件发生变化的配置对象
    @SuppressWarnings("unchecked")
    public static void reloadAllIfChanged() {
        for (Map.Entry<Class<?>, Object> entry : CONFIG_INSTANCES.entrySet()) {
            reloadSingleHelper(entry.getKey(), entry.getValue());
        }
    }

    // 检查注册表中所有配置文件是否有物理版本发生过外部改变
    public static boolean hasAnyConfigChanged() {
        for (Class<?> clazz : CONFIG_INSTANCES.keySet()) {
            if (ConfigManager.hasConfigChanged(clazz)) {
                return true;
            }
        }
        return false;
    }

    // 检查某个具体的配置类文件是否发生过物理变动（未注册的类直接返回 false）
    public static boolean isConfigChanged(Class<?> clazz) {
        if (!CONFIG_INSTANCES.containsKey(clazz)) {
            return false;
        }
        return ConfigManager.hasConfigChanged(clazz);
    }

    // 辅助进行单个特定泛型对象的安全重载与替换覆盖
    @SuppressWarnings("unchecked")
    private static <T> void reloadSingleHelper(Class<?> clazz, Object existingInstance) {
        // The casts only bind key and value to one type variable so reloadIfChanged can be called;
        // scanAndRegister stores each class with the instance loaded for it.
        Class<T> typedClass = (Class<T>) clazz;
        T typedInstance = (T) existingInstance;
        T updated = ConfigManager.reloadIfChanged(typedClass, typedInstance);
        if (updated != existingInstance && updated != null) {
            CONFIG_INSTANCES.put(clazz, updated);
        }
    }
}
