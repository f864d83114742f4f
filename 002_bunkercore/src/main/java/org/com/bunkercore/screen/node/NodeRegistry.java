/*
 * Keeps a static list of node templates keyed by name, each pairing a display name and category
 * with a factory, and creates nodes from them by name.
 */
package org.com.bunkercore.screen.node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NodeRegistry {
    public static class Template {
        public final String name;
        public final String category;
        public final NodeFactory factory;
        public Template(String name, String category, NodeFactory factory) {
            this.name = name; this.category = category; this.factory = factory;
        }
    }

    private static final List<Template> templates = new ArrayList<>();

    public static void register(String name, String category, NodeFactory factory) {
        // Registering a name again drops the old template and appends the new one, so it moves to
        // the end of the listing order.
        templates.removeIf(t -> t.name.equals(name));
        templates.add(new Template(name, category, factory));
    }

    public static GraphNode createNode(String name, float x, float y) {
        for (Template t : templates) {
            // Ids are node_ followed by the current System.nanoTime value; an unknown name returns
            // null.
            if (t.name.equals(name)) return t.factory.create("node_" + System.nanoTime(), x, y);
        }
        return null;
    }

    public static Map<String, List<Template>> getTemplatesByCategory() {
        Map<String, List<Template>> map = new LinkedHashMap<>();
        // Categories keep the order in which they are first met, and templates keep registration
        // order within each category.
        for (Template t : templates) map.computeIfAbsent(t.category, k -> new ArrayList<>()).add(t);
        return map;
    }

    public static List<Template> getTemplates() { return new ArrayList<>(templates); }

    @FunctionalInterface
    public interface NodeFactory {
        GraphNode create(String id, float x, float y);
    }
}
