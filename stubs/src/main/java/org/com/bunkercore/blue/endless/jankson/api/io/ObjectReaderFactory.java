// Stand-in for Jankson's relocated ObjectReaderFactory (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api.io;

import blue.endless.jankson.JsonArray;
import blue.endless.jankson.JsonElement;
import blue.endless.jankson.JsonNull;
import blue.endless.jankson.JsonObject;
import blue.endless.jankson.JsonPrimitive;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns parsed JSON into plain objects: instances made with their no-arg constructor keep their
 * defaults for keys the JSON lacks; fields (not static, not transient) are filled by name, with
 * generic field types (List, Map, type parameters such as NumberRange&lt;Float&gt;) resolved.
 */
public class ObjectReaderFactory {
    public ObjectReaderFactory() { }

    /** A new instance of a class through its no-arg constructor (private ones too). */
    public <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Reads a JSON value into the given type; objects are filled field by field. */
    public Object read(JsonElement element, Type type, Map<TypeVariable<?>, Type> bindings) throws ReflectiveOperationException {
        Class<?> raw = raw(type, bindings);
        if (element == null || element instanceof JsonNull) return raw.isPrimitive() ? primitiveDefault(raw) : null;
        if (element instanceof JsonPrimitive p) return readPrimitive(p, raw);
        if (element instanceof JsonArray array) {
            if (raw.isArray()) {
                Class<?> component = raw.getComponentType();
                Object out = Array.newInstance(component, array.size());
                for (int i = 0; i < array.size(); i++) Array.set(out, i, read(array.get(i), component, bindings));
                return out;
            }
            Type elementType = typeArgument(type, 0, bindings);
            Collection<Object> out = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            for (JsonElement e : array) out.add(read(e, elementType, bindings));
            return out;
        }
        JsonObject object = (JsonObject) element;
        if (Map.class.isAssignableFrom(raw)) {
            Type keyType = typeArgument(type, 0, bindings);
            Type valueType = typeArgument(type, 1, bindings);
            Map<Object, Object> out = raw.isInterface() ? new LinkedHashMap<>() : castMap(newInstanceOr(raw));
            for (Map.Entry<String, JsonElement> e : object.entrySet())
                out.put(readPrimitive(new JsonPrimitive(e.getKey()), raw(keyType, bindings)), read(e.getValue(), valueType, bindings));
            return out;
        }
        Object target = newInstance(raw);
        fill(target, object, withBindings(type, bindings));
        return target;
    }

    /** Overwrites the fields of an object with the values the JSON object has for them. */
    public void fill(Object target, JsonObject object, Map<TypeVariable<?>, Type> bindings) throws ReflectiveOperationException {
        for (Field field : fields(target.getClass())) {
            if (!object.containsKey(field.getName())) continue;
            field.setAccessible(true);
            Object value = read(object.get(field.getName()), field.getGenericType(), bindings);
            if (value != null || !field.getType().isPrimitive()) field.set(target, value);
        }
    }

    /** Instance fields that are written and read: not static, not transient, superclass fields first. */
    public static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        if (type == null || type == Object.class) return out;
        out.addAll(fields(type.getSuperclass()));
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) out.add(f);
        }
        return out;
    }

    private Object readPrimitive(JsonPrimitive p, Class<?> raw) {
        Object v = p.getValue();
        if (raw == String.class || raw == Object.class && v instanceof String) return p.asString();
        if (raw == boolean.class || raw == Boolean.class) return v instanceof Boolean b ? b : Boolean.parseBoolean(p.asString());
        if (raw.isEnum()) return enumValue(raw, p.asString());
        if (raw == char.class || raw == Character.class) return p.asString().isEmpty() ? '\0' : p.asString().charAt(0);
        Number n = v instanceof Number num ? num : new BigDecimal(p.asString().trim());
        if (raw == int.class || raw == Integer.class) return n.intValue();
        if (raw == long.class || raw == Long.class) return n.longValue();
        if (raw == double.class || raw == Double.class) return n.doubleValue();
        if (raw == float.class || raw == Float.class) return n.floatValue();
        if (raw == short.class || raw == Short.class) return n.shortValue();
        if (raw == byte.class || raw == Byte.class) return n.byteValue();
        if (raw == BigInteger.class) return new BigDecimal(n.toString()).toBigInteger();
        if (raw == BigDecimal.class) return new BigDecimal(n.toString());
        return v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> raw, String name) {
        for (Object constant : raw.getEnumConstants()) if (((Enum) constant).name().equalsIgnoreCase(name)) return constant;
        throw new IllegalArgumentException("No constant " + name + " in " + raw.getName());
    }

    private static Object primitiveDefault(Class<?> raw) {
        return raw == boolean.class ? Boolean.FALSE : raw == char.class ? '\0' : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> castMap(Object o) { return o instanceof Map<?, ?> m ? (Map<Object, Object>) m : new LinkedHashMap<>(); }

    private Object newInstanceOr(Class<?> raw) {
        try { return newInstance(raw); } catch (ReflectiveOperationException e) { return new HashMap<>(); }
    }

    private static Class<?> raw(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof Class<?> c) return c;
        if (type instanceof ParameterizedType p) return (Class<?>) p.getRawType();
        if (type instanceof GenericArrayType g) return Array.newInstance(raw(g.getGenericComponentType(), bindings), 0).getClass();
        if (type instanceof TypeVariable<?> v) {
            Type bound = bindings.get(v);
            return bound != null ? raw(bound, bindings) : raw(v.getBounds()[0], bindings);
        }
        if (type instanceof WildcardType w) return raw(w.getUpperBounds()[0], bindings);
        return Object.class;
    }

    private static Type typeArgument(Type type, int index, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable<?> v && bindings.containsKey(v)) return typeArgument(bindings.get(v), index, bindings);
        if (type instanceof ParameterizedType p && p.getActualTypeArguments().length > index) {
            Type arg = p.getActualTypeArguments()[index];
            return arg instanceof TypeVariable<?> v && bindings.containsKey(v) ? bindings.get(v) : arg;
        }
        return Object.class;
    }

    private static Map<TypeVariable<?>, Type> withBindings(Type type, Map<TypeVariable<?>, Type> outer) {
        Map<TypeVariable<?>, Type> out = new HashMap<>(outer);
        if (type instanceof ParameterizedType p) {
            TypeVariable<?>[] vars = ((Class<?>) p.getRawType()).getTypeParameters();
            Type[] args = p.getActualTypeArguments();
            for (int i = 0; i < vars.length && i < args.length; i++)
                out.put(vars[i], args[i] instanceof TypeVariable<?> v && outer.containsKey(v) ? outer.get(v) : args[i]);
        }
        return out;
    }
}
