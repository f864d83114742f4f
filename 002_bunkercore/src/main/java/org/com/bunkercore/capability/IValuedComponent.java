/*
 * Component with a named float value that can be consumed. Adding is refused unless an
 * implementation overrides tryAdd.
 */
package org.com.bunkercore.capability;

/**
 * 带有可消耗数值语义的 Bunkercore 组件接口。
 *
 * 这类组件通常承载资源、经济或能量等数值。
 */
public interface IValuedComponent extends BunkerCoreData.INbtSerializableData {
    String getDisplayName();
    float getValue();
    boolean tryConsume(float amount);

    default boolean tryAdd(float amount) {
        return false;
    }
}
