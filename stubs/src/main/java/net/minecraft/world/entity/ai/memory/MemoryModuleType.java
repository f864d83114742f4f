// Stand-in for Minecraft's MemoryModuleType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.memory;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<Object> f_26370_ = new MemoryModuleType<>(Optional.empty(), "walk_target");
    public static final MemoryModuleType<Object> f_26371_ = new MemoryModuleType<>(Optional.empty(), "look_target");
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>(Optional.empty(), "attack_target");

    private final Optional<?> codec;
    private final String name;

    public MemoryModuleType(Optional<?> codec) {
        this(codec, null);
    }

    /** A vanilla memory (named), registered under the game's id. */
    private MemoryModuleType(Optional<?> codec, String name) {
        this.codec = codec;
        this.name = name;
        // Registers itself in Forge's registry when built, unlike Minecraft, whose constructor
        // only stores the codec.
        if (name != null) ForgeRegistries.MEMORY_MODULE_TYPES.register(new ResourceLocation("minecraft", name), this);
    }


    @Override
    public String toString() { return name != null ? name : super.toString(); }
}
