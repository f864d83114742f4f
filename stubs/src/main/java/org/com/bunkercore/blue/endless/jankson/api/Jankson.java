// Stand-in for Jankson's relocated Jankson (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api;

import blue.endless.jankson.JsonArray;
import blue.endless.jankson.JsonElement;
import blue.endless.jankson.JsonNull;
import blue.endless.jankson.JsonObject;
import blue.endless.jankson.JsonPrimitive;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.com.bunkercore.blue.endless.jankson.api.annotation.Comment;
import org.com.bunkercore.blue.endless.jankson.api.io.ObjectReaderFactory;
import org.com.bunkercore.blue.endless.jankson.api.io.json.JsonReaderOptions;
import org.com.bunkercore.blue.endless.jankson.api.io.json.JsonWriterOptions;

/**
 * Writes plain objects as JSON5 (fields in declaration order, {@link Comment} text as comments) and
 * reads them back; the text itself is written and parsed by the jankson 1.2.3 library.
 */
public final class Jankson {
    /** The jankson library reports "Errored at line L, column C" (after a "Started at ..." part for objects). */
    private static final Pattern POSITION = Pattern.compile("Errored at line\\s+(\\d+),\\s*column\\s+(\\d+)");

    private Jankson() { }

    public static String writeJsonString(Object object, ObjectReaderFactory factory, JsonWriterOptions options) throws IOException {
        StringWriter out = new StringWriter();
        toElement(object).toJson(out, options.grammar(), 0);
        return out.toString();
    }

    public static <T> T readJson(Reader reader, JsonReaderOptions options, Class<T> type) throws IOException, SyntaxError {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
        JsonObject root;
        try {
            root = blue.endless.jankson.Jankson.builder().build().load(text.toString());
        } catch (blue.endless.jankson.api.SyntaxError e) {
            Matcher m = POSITION.matcher(String.valueOf(e.getLineMessage()));
            boolean found = m.find();
            throw new SyntaxError(e.getMessage(), found ? Integer.parseInt(m.group(1)) : 0, found ? Integer.parseInt(m.group(2)) : 0);
        }
        ObjectReaderFactory factory = new ObjectReaderFactory();
        try {
            T target = factory.newInstance(type);
            factory.fill(target, root, Collections.emptyMap());
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot map JSON onto " + type.getName(), e);
        }
    }

    private static JsonElement toElement(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof String s) return JsonPrimitive.of(s);
        if (value instanceof Boolean b) return JsonPrimitive.of(b);
        if (value instanceof Character c) return JsonPrimitive.of(String.valueOf(c));
        if (value instanceof Enum<?> e) return JsonPrimitive.of(e.name());
        if (value instanceof BigDecimal d) return JsonPrimitive.of(d);
        if (value instanceof BigInteger i) return JsonPrimitive.of(i);
        if (value instanceof Double || value instanceof Float) return JsonPrimitive.of(((Number) value).doubleValue());
        if (value instanceof Number n) return JsonPrimitive.of(n.longValue());
        if (value instanceof Iterable<?> items) {
            JsonArray array = new JsonArray();
            for (Object item : items) array.add(toElement(item));
            return array;
        }
        if (value.getClass().isArray()) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < Array.getLength(value); i++) array.add(toElement(Array.get(value, i)));
            return array;
        }
        JsonObject object = new JsonObject();
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object key = e.getKey();
                object.put(key instanceof Enum<?> en ? en.name() : String.valueOf(key), toElement(e.getValue()));
            }
            return object;
        }
        for (Field field : ObjectReaderFactory.fields(value.getClass())) {
            try {
                field.setAccessible(true);
                Comment comment = field.getAnnotation(Comment.class);
                object.put(field.getName(), toElement(field.get(value)), comment == null ? null : comment.value());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot read field " + field, e);
            }
        }
        return object;
    }
}
