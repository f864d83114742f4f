/*
 * Keeps the registry of sky renderers and picks which ones run for a dimension. Each change builds
 * a new list, sorts it by descending priority and publishes it as an immutable snapshot in a
 * volatile field. Readers such as getActiveRenderers therefore iterate without locking, while
 * writers serialize on the class lock. Owner-keyed registrations return a handle that removes
 * them, whereas registerRenderer replaces by renderer identity. Each query builds fresh shader
 * contexts, lets each renderer configure its own, and keeps the enabled ones in priority order.
 */
package org.com.bunkercore.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.com.bunkercore.compat.IrisCompat;
import org.com.bunkercore.event.ISkyShaderInstance;

public class SkyRendererManager {
    public static class RegisteredRenderer {
        private final ShaderISkyRender renderer;
        private final int priority;
        private final Predicate<ResourceKey<Level>> condition;
        public RegisteredRenderer(ShaderISkyRender renderer, int priority, Predicate<ResourceKey<Level>> condition) {
            this.renderer = renderer;
            this.priority = priority;
            this.condition = condition;
        }
        /**
         * A null condition matches every dimension.
         */
        public boolean isApplicable(ResourceKey<Level> dimension) { return condition == null || condition.test(dimension); }
        public ShaderISkyRender getRenderer() { return renderer; }
        public int getPriority() { return priority; }
    }
    /**
     * Always sorted by descending priority and never changed in place; each change swaps in a new
     * copy.
     */
    private static volatile List<RegisteredRenderer> RENDERERS = List.of();
    /**
     * Maps each owner to its current entry, so a second register for the same owner replaces the
     * first.
     */
    private static final Map<ResourceLocation, RegisteredRenderer> OWNERS = new HashMap<>();

    public static synchronized AutoCloseable register(ResourceLocation owner, ShaderISkyRender renderer, int priority, Predicate<ResourceKey<Level>> condition) {
        Objects.requireNonNull(owner);
        Objects.requireNonNull(renderer);
        RegisteredRenderer entry = new RegisteredRenderer(renderer, priority, condition);
        // replaced is null for a new owner, and removing null from the list then changes nothing.
        RegisteredRenderer replaced = OWNERS.put(owner, entry);
        List<RegisteredRenderer> next = new ArrayList<>(RENDERERS);
        next.remove(replaced);
        next.add(entry);
        publish(next);
        // The handle removes only this exact entry. If the owner has registered again since,
        // closing an older handle leaves the newer entry in place.
        return () -> remove(owner, entry);
    }

    private static synchronized void remove(ResourceLocation owner, RegisteredRenderer entry) {
        if (OWNERS.remove(owner, entry)) {
            List<RegisteredRenderer> next = new ArrayList<>(RENDERERS);
            next.remove(entry);
            publish(next);
        }
    }

    private static void publish(List<RegisteredRenderer> next) {
        // List.sort is stable, so equal priorities keep insertion order, with newer entries after
        // older ones. For example, priorities 5, 10, 5 become 10, 5 (first), 5 (second).
        next.sort(Comparator.comparingInt(RegisteredRenderer::getPriority).reversed());
        RENDERERS = List.copyOf(next);
    }

    public static synchronized void registerRenderer(ShaderISkyRender renderer, int priority, Predicate<ResourceKey<Level>> condition) {
        if (renderer != null) {
            List<RegisteredRenderer> next = new ArrayList<>(RENDERERS);
            // Matching is by reference, so registering the same renderer object again replaces its
            // priority and condition.
            next.removeIf(entry -> entry.getRenderer() == renderer);
            next.add(new RegisteredRenderer(renderer, priority, condition));
            publish(next);
        }
    }
    public record ActiveRenderer(ShaderISkyRender renderer, ISkyShaderInstance context) {}

    public static boolean isIrisActive() {
        try {
            return IrisCompat.isShaderPackInUse();
        } catch (Throwable throwable) {
            return false;
        }
    }

    public static boolean hasApplicableRenderers(ResourceKey<Level> dimension) {
        return !getActiveRenderers(dimension, isIrisActive()).isEmpty();
    }

    public static List<ShaderISkyRender> getApplicableRenderers(ResourceKey<Level> dimension) {
        return getActiveRenderers(dimension, isIrisActive()).stream().map(ActiveRenderer::renderer).toList();
    }

    public static List<ActiveRenderer> getActiveRenderers(ResourceKey<Level> dimension, boolean irisActive) {
        List<ActiveRenderer> active = new ArrayList<>();
        for (RegisteredRenderer entry : RENDERERS) {
            if (!entry.isApplicable(dimension)) continue;
            ShaderISkyRender renderer = entry.getRenderer();
            if (irisActive && !renderer.allowWithIrisShaders()) continue;
            // A new context per entry per call, reset before the renderer configures it, so no
            // settings carry over between queries or renderers.
            ISkyShaderInstance context = new ISkyShaderInstance();
            context.reset();
            renderer.configureShaderContext(context);
            if (!context.isHasEnable()) continue;
            ActiveRenderer candidate = new ActiveRenderer(renderer, context);
            // The first enabled exclusive renderer is returned alone: anything collected before it
            // is dropped, and later entries are not examined. For example, with A(10), B(5,
            // exclusive) and C(1) all enabled, the result is just B.
            if (renderer.isExclusive()) return List.of(candidate);
            active.add(candidate);
        }
        return List.copyOf(active);
    }
}
