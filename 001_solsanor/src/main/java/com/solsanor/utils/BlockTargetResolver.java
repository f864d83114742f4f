/*
 * Turns follow-block selector strings into sets of registered blocks, with caching at three levels
 * under one class-wide lock. resolveIds maps one selector to a list of ids. The selector is either
 * an exact id or a "regex:" pattern tested against a lazily taken snapshot of block registry ids.
 * resolveBlocks merges those lists for a selector collection into an identity set of Block
 * objects, and configuredTargets applies that to the FollowBlockBreak values of the current common
 * config. invalidate drops every cache and the snapshot; it runs when a server is about to start
 * and again after it stops.
 */
package com.solsanor.utils;

import com.solsanor.config.ConfigData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "solsanor")
public final class BlockTargetResolver {
    private static final int RULE_LIMIT = 256;
    private static final int GROUP_LIMIT = 128;
    /**
     * Access-ordered, so iteration begins at the least recently used entry, which trim evicts;
     * empty results are cached too.
     */
    private static final Map<String, List<String>> RULES = new LinkedHashMap<>(32, .75F, true);
    private static final Map<List<String>, Set<Block>> GROUPS = new LinkedHashMap<>(16, .75F, true);
    /**
     * Built on the first regex lookup and reused until invalidate, so registry changes are not
     * seen before then.
     */
    private static List<String> registryIds;
    private static Object configuredOwner;
    private static Set<Block> configured;

    private BlockTargetResolver() {}

    public static synchronized List<String> resolveIds(String expression) {
        if (expression == null || expression.isBlank()) return List.of();
        String selector = expression.trim();
        List<String> cached = RULES.get(selector);
        if (cached != null) return cached;
        final List<String> result;
        if (selector.startsWith("regex:")) {
            List<String> matches = new ArrayList<>();
            try {
                // matches() needs the whole id to match: with "regex:minecraft:.*_log",
                // "minecraft:oak_log" is found but "minecraft:oak_log_extra" is not.
                Matcher matcher = Pattern.compile(selector.substring(6)).matcher("");
                if (registryIds == null) registryIds = ForgeRegistries.BLOCKS.getKeys().stream().map(ResourceLocation::toString).toList();

                for (String id : registryIds) {
                    if (matcher.reset(id).matches()) matches.add(id);
                }
            } catch (PatternSyntaxException error) {
                // The empty list from a bad pattern is cached, so the warning is logged once per
                // selector until invalidate.
                ModUtils.warn("Invalid follow-block expression '{}': {}", selector, error.getDescription());
            }

            result = List.copyOf(matches);
        } else {
            // A null result or an id absent from the block registry yields an empty list.
            ResourceLocation id = ResourceLocation.m_135820_(selector);
            result = id == null || !ForgeRegistries.BLOCKS.containsKey(id) ? List.of() : List.of(id.toString());
        }

        RULES.put(selector, result);
        trim(RULES, RULE_LIMIT);
        return result;
    }

    public static synchronized Set<Block> resolveBlocks(Collection<String> expressions) {
        if (expressions == null || expressions.isEmpty()) return Set.of();
        LinkedHashSet<String> unique = new LinkedHashSet<>();

        for (String expression : expressions) {
            if (expression != null && !expression.isBlank()) unique.add(expression.trim());
        }

        // Trimmed, de-duplicated selectors in first-seen order: [" a", "a"] and ["a"] share one
        // entry, but ["a","b"] and ["b","a"] do not.
        List<String> key = List.copyOf(unique);
        Set<Block> cached = GROUPS.get(key);
        if (cached != null) return cached;
        Set<Block> result = Collections.newSetFromMap(new IdentityHashMap<>());

        for (String expression : key) {
            // resolveIds takes the same class lock already held here; Java monitors are reentrant,
            // so this does not deadlock.
            for (String id : resolveIds(expression)) {
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
                if (block != null) result.add(block);
            }
        }

        Set<Block> selection = Collections.unmodifiableSet(result);
        GROUPS.put(key, selection);
        trim(GROUPS, GROUP_LIMIT);
        return selection;
    }

    public static synchronized Set<Block> configuredTargets() {
        Object owner = ConfigData.commonConfigData;
        // Only a different commonConfigData object, by identity, or an invalidate call forces
        // recomputation; edits inside the same object are not picked up.
        if (configured != null && configuredOwner == owner) {
            return configured;
        }
        configured = ConfigData.commonConfigData == null
                || ConfigData.commonConfigData.FollowBlockBreak == null
                ? Set.of()
                : resolveBlocks(ConfigData.commonConfigData.FollowBlockBreak.values());
        configuredOwner = owner;
        return configured;
    }

    public static synchronized void invalidate() {
        RULES.clear();
        GROUPS.clear();
        registryIds = null;
        configuredOwner = null;
        configured = null;
    }

    /**
     * Removing one entry is enough because each caller adds exactly one entry before calling.
     */
    private static <K, V> void trim(Map<K, V> cache, int limit) {
        if (cache.size() > limit) cache.remove(cache.keySet().iterator().next());
    }

    @SubscribeEvent
    public static void starting(ServerAboutToStartEvent event) {
        invalidate();
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        invalidate();
    }
}
