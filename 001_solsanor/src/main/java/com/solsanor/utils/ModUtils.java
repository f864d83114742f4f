/*
 * Static helpers shared across solsanor, holding no state besides a logger and a shared Random.
 * Registry look-ups go through ForgeRegistries and return null or an empty string when an id
 * doesn't resolve. setAttributeValue and clearAttributeValue pair up through one name-based
 * modifier id per attribute. setBiome edits chunk data directly and then hands the chunk to
 * BiomeSyncQueue.
 */
package com.solsanor.utils;

import com.mojang.logging.LogUtils;
import com.solsanor.compat.tacz.TaczEquipmentApi;
import com.solsanor.network.BiomeSyncQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Shared helpers: persistent-data keys, logging, registry look-ups, attribute values and world
 * changes.
 */
public class ModUtils {
    public static final String MOD_ID = "solsanor";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One java.util.Random shared by every caller, seeded once when the class loads.
     */
    public static final Random random = new Random();

    /** Prefixes a persistent-data key so it can't clash with another mod's. */
    public static String KeyWraps(String key) {
        // Example: "level" becomes "solsanor_level".
        return MOD_ID + "_" + key;
    }

    public static void log(String msg, Object... args) {
        // Arguments fill the SLF4J {} placeholders in msg.
        LOGGER.info(msg, args);
    }

    public static void debug(String msg, Object... args) {
        LOGGER.debug(msg, args);
    }

    public static void warn(String msg, Object... args) {
        LOGGER.warn(msg, args);
    }

    public static void error(String msg, Object... args) {
        LOGGER.error(msg, args);
    }

    public static boolean isloadMod(String modId) {
        return ModList.get().isLoaded(modId);
    }

    /**
     * "namespace:CATEGORY" (an upper-case mob category, e.g. minecraft:MONSTER) gives every entity
     * type of that namespace and category; anything else is one entity id.
     */
    public static List<EntityType<?>> getEntitiesSmart(String selector) {
        List<EntityType<?>> result = new ArrayList<>();
        // Split before parsing: a resource location refuses the upper-case category.
        int colon = selector.indexOf(':');
        // Traces: "minecraft:MONSTER" gives namespace minecraft and path MONSTER, which takes the
        // category branch. "zombie" has no colon, so colon is -1, the namespace defaults to
        // minecraft and the path is the whole string, which takes the single-id branch. A
        // digits-only path such as "mod:123" equals its upper case, so it too takes the category
        // branch and matches nothing.
        String namespace = colon < 0 ? "minecraft" : selector.substring(0, colon);
        String path = selector.substring(colon + 1);
        if (!path.isEmpty() && path.equals(path.toUpperCase())) {
            for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
                ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
                if (key != null && key.m_135827_().equals(namespace) && type.m_20674_().name().equals(path)) {
                    result.add(type);
                }
            }
        } else {
            ResourceLocation id = ResourceLocation.m_135820_(selector);
            // When m_135820_ gives null or the id isn't in the registry, the list comes back
            // empty. containsKey is checked so that only a registered id is added.
            if (id != null && ForgeRegistries.ENTITY_TYPES.containsKey(id)) result.add(ForgeRegistries.ENTITY_TYPES.getValue(id));
        }
        return result;
    }

    public static String getItemID(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // An unregistered item gives an empty string, not null.
        return key == null ? "" : key.toString();
    }

    public static Item getItem(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : ForgeRegistries.ITEMS.getValue(key);
    }

    public static String getEntityTypeID(EntityType<?> type) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key == null ? "" : key.toString();
    }

    public static Enchantment getEnchantment(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(key);
    }

    public static Attribute getAttribute(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : ForgeRegistries.ATTRIBUTES.getValue(key);
    }

    private static UUID valueModifierId(Attribute attribute) {
        // A name-based UUID of "solsanor:value:" plus the attribute key, so the same attribute
        // always maps to the same id, across calls and restarts. This is what lets
        // setAttributeValue replace its own modifier instead of stacking another.
        return UUID.nameUUIDFromBytes((MOD_ID + ":value:" + ForgeRegistries.ATTRIBUTES.getKey(attribute)).getBytes());
    }

    /**
     * Makes the attribute read as the given value through one modifier, leaving its base value
     * untouched so base changes by others stay visible.
     */
    public static void setAttributeValue(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) return;
        UUID id = valueModifierId(attribute);
        // A mob at full health stays at full health when its max health changes.
        boolean full = attribute == Attributes.f_22276_ && entity.m_21223_() >= entity.m_21233_();
        // Removed before adding, so the instance never holds two modifiers with this id.
        instance.m_22120_(id);
        // Example: base 20 and value 30 add +10. Other modifiers on the instance still apply on
        // top, so the attribute reads exactly value only when this is its only modifier.
        instance.m_22118_(new AttributeModifier(id, "solsanor attribute value", value - instance.m_22115_(), AttributeModifier.Operation.ADDITION));
        // full was taken before the change, so when max health is raised from 20 to 30, a mob that
        // had 20 is set to 30.
        if (full) entity.m_21153_(entity.m_21233_());
    }

    public static void clearAttributeValue(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.m_21051_(attribute);
        // Health is not adjusted here, unlike in setAttributeValue.
        if (instance != null) instance.m_22120_(valueModifierId(attribute));
    }

    public static String getDimensionKeyName(ServerLevel level) {
        return level.m_46472_().m_135782_().toString();
    }

    /**
     * Sets the biome of the 4x4x4 cell holding the position and queues its chunk for the biome
     * sync to watching players.
     */
    public static void setBiome(ServerLevel level, BlockPos pos, ResourceKey<Biome> biome) {
        Holder<Biome> holder = level.m_9598_().m_175515_(Registries.f_256952_).m_246971_(biome);
        LevelChunk chunk = level.m_46745_(pos);
        // As /fillbiome does: the cell in the section's biome container, then the chunk is marked unsaved
        ((PalettedContainer<Holder<Biome>>) chunk.m_183278_(chunk.m_151564_(pos.m_123342_())).m_187996_())
                .m_63127_((pos.m_123341_() >> 2) & 3, (pos.m_123342_() >> 2) & 3, (pos.m_123343_() >> 2) & 3, holder);
        chunk.m_8092_(true);
        BiomeSyncQueue.enqueue(level, new ChunkPos(pos));
    }

    public static void broadcast(MinecraftServer server, Component message) {
        server.m_6846_().m_240416_(message, false);
    }

    public static boolean isGunItem(ItemStack stack) {
        // isloadMod is tested first and && short-circuits, so TaczEquipmentApi is never called
        // when tacz isn't loaded.
        return isloadMod("tacz") && TaczEquipmentApi.isGunItem(stack);
    }
}
