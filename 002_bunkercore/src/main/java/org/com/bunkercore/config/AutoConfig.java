package org.com.bunkercore.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so ConfigManager can read fileName and modId through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AutoConfig {
    // 文件名称 (包含后缀，如 bunkercore.json5)
    String fileName();

    // 模组 ID (留空则直接放在配置根目录，非空则放在以该 ID 命名的子目录中)
    String modId() default "";
}
