/*
 * Converts between Java objects and JSON5 text through Jankson, using one shared reflective object
 * reader factory for writing and the target class for reading. Writing turns every failure into an
 * empty-object string, while reading separates syntax errors, which are logged and yield null,
 * from all other failures, which are rethrown.
 */
package org.com.bunkercore.config.serializer;

import java.io.StringReader;

import org.com.bunkercore.blue.endless.jankson.api.Jankson;
import org.com.bunkercore.blue.endless.jankson.api.SyntaxError;
import org.com.bunkercore.blue.endless.jankson.api.io.ObjectReaderFactory;
import org.com.bunkercore.blue.endless.jankson.api.io.json.JsonReaderOptions;
import org.com.bunkercore.blue.endless.jankson.api.io.json.JsonWriterOptions;

/**
 * Jankson 序列化/反序列化工具。
 */
public class JanksonSerializer {

    /** 通用反射对象工厂。 */
    private static final ObjectReaderFactory FACTORY = new ObjectReaderFactory();

    /**
     * 将任意对象序列化为 JSON5 字符串。
     * 序列化失败时返回 {@code "{}"} 并打印堆栈。
     */
    public static String serializeToJson5(Object obj) {
        try {
            return Jankson.writeJsonString(obj, FACTORY, JsonWriterOptions.DEFAULTS);
        } catch (Exception e) {
            System.err.println("[Bunkercore] 序列化 JSON5 失败: " + e.getMessage());
            e.printStackTrace();
            // Callers receive "{}" on failure, so a failed write cannot be told apart from an
            // object with no fields.
            return "{}";
        }
    }

    /**
     * 将 JSON5 字符串反序列化为指定类型对象。
     *
     * <p>语法错误时打印行列信息并返回 {@code null}；
     * 其他异常统一包装为 {@link IllegalStateException} 上抛。
     */
    public static <T> T deserializeFromJson5(String json, Class<T> clazz) {
        try {
            // A null json makes the StringReader constructor throw NullPointerException, which
            // lands in the general catch below and is wrapped like any other mapping failure.
            return Jankson.readJson(new StringReader(json), JsonReaderOptions.UNSPECIFIED, clazz);
        } catch (SyntaxError e) {
            System.err.println("[Bunkercore] 配置文件 JSON5 语法错误 (行 " + e.getLine() + ", 列 " + e.getColumn() + "): " + e.getMessage());
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("无法映射配置类型 " + clazz.getName() + "；保留原配置文件", e);
        }
    }
}
