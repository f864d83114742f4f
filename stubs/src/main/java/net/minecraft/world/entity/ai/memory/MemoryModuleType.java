// Stand-in for Minecraft's MemoryModuleType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.memory;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<Object> f_26370_ = new MemoryModuleType<>(Optional.empty(), "f_26370_");
    public static final MemoryModuleType<Object> f_26371_ = new MemoryModuleType<>(Optional.empty(), "f_26371_");
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>(Optional.empty(), "f_26372_");

    private final Optional<?> codec;
    private final String name;

    public MemoryModuleType(Optional<?> codec) {
        this(codec, null);
    }

    private MemoryModuleType(Optional<?> codec, String name) {
        this.codec = codec;
        this.name = name;
    }


    @Override
    public String toString() { return name != null ? name : super.toString(); }
}
