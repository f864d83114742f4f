// Stand-in for Forge's CapabilityManager (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new ConcurrentHashMap<>();

    public static <T> Capability<T> get(CapabilityToken<T> token) { return get(token.getType()); }

    @SuppressWarnings("unchecked")
    static <T> Capability<T> get(String name) {
        return (Capability<T>) CAPABILITIES.computeIfAbsent(name, Capability::new);
    }

    static String nameOf(Type type) {
        if (type instanceof ParameterizedType p) type = p.getRawType();
        return type instanceof Class<?> c ? c.getName() : type.getTypeName();
    }
}
