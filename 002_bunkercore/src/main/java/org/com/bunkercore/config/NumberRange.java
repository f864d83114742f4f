/*
 * Holds a mutable min and max of one number type; nothing checks that min stays at or below max.
 */
package org.com.bunkercore.config;

/**
 * 数值范围（最小值 ~ 最大值），用于配置文件中的范围项。
 */
public class NumberRange<T extends Number> {
    public T min;
    public T max;

    /** 供反序列化使用 */
    public NumberRange() {
    }

    public NumberRange(T min, T max) {
        this.min = min;
        this.max = max;
    }
}
