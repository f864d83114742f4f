/*
 * Declares three ranged attributes as static instances and registers those same instances, so code
 * reading the static fields sees the registered objects. RangeAttribute then attaches all three to
 * every living entity type during the attribute modification event.
 */
package com.solsanor.level.register;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The three zombie-AI attributes: x-ray follow range, build speed (ticks per placed block at base
 * movement) and breaker speed (block-breaking scale).
 */
public class RegisterEntityAttributes {
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "solsanor");

    /**
     * Default 16, clamped to the range 0 to 2048.
     */
    public static final Attribute XRAY_FOLLOW_RANGE = new RangedAttribute("attribute.name.solsanor.xray_follow_range", 16.0D, 0.0D, 2048.0D);
    /**
     * Default 12, clamped to the range 0 to 1024.
     */
    public static final Attribute BUILD_SPEED = new RangedAttribute("attribute.name.solsanor.build_speed", 12.0D, 0.0D, 1024.0D);
    /**
     * Default 0.5, clamped to the range 0 to 1024.
     */
    public static final Attribute BREAKER_SPEED = new RangedAttribute("attribute.name.solsanor.breaker_speed", 0.5D, 0.0D, 1024.0D);

    public static void Regiister() {
        ATTRIBUTES.register("xray_follow_range", () -> XRAY_FOLLOW_RANGE);
        ATTRIBUTES.register("build_speed", () -> BUILD_SPEED);
        ATTRIBUTES.register("breaker_speed", () -> BREAKER_SPEED);
        // Attached to the mod event bus after the three entries are queued, so they are part of
        // the registration it performs.
        ATTRIBUTES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /**
     * Every living entity type gets the three attributes, so the AI can read them from any mob it
     * drives.
     */
    public static void RangeAttribute(EntityAttributeModificationEvent event) {
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            for (Attribute attribute : new Attribute[]{XRAY_FOLLOW_RANGE, BUILD_SPEED, BREAKER_SPEED}) {
                // The has check skips types that already carry the attribute, so their existing
                // values stay and only the rest get the default.
                if (!event.has(type, attribute)) event.add(type, attribute);
            }
        }
    }
}
