/*
 * Holds the bunkercore settings, stored as bunkercore/bunkercore.json5 under the config directory
 * by the annotation-driven loader.
 */
package org.com.bunkercore.config;

import org.com.bunkercore.blue.endless.jankson.api.annotation.Comment;

@AutoConfig(modId = "bunkercore", fileName = "bunkercore.json5")
public class BunkerCoreConfig {
    @Comment("玩家默认持有的经济")
    public NumberRange<Float> intRange = new NumberRange<>(50f, Float.MAX_VALUE);

    @Comment("创建世界界面「城市 / 模板包生成」开关的默认状态：true=默认开启，false=默认关闭")
    public boolean cityGenerationDefault = false;
}
