/*
 * Keeps talent tree descriptors in registration order, each naming the mod, config file and
 * sub-directory that store its node layout plus a supplier of default nodes. A descriptor can
 * write a default config file and build a screen entry for the tree. The registry caches a
 * TalentGraphIndex per tree, built from the stored config or the defaults; registering a tree, or
 * saving its data through TalentTreeUiData.Store under the tree id, drops that cache entry so the
 * next index call rebuilds it. findPersistentNode searches these indexes in registration order.
 */
package org.com.bunkercore.talent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.entry.TalentTreeEntry;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.utils.ModConstants;

public class TalentTreeRegistry {

    /**
     * Insertion order is what getRegisteredTrees and findPersistentNode see; registering an
     * existing tree id again replaces its descriptor but keeps its original position.
     */
    private static final Map<String, TreeDescriptor> REGISTERED = new LinkedHashMap<>();

    public static class TreeDescriptor {
        public final String treeId;
        public final String modId;
        public final String fileName;
        public final Component label;
        public final Supplier<List<TalentNode>> defaultNodesSupplier;
        public final String configSubDir;

        public TreeDescriptor(String treeId, String modId, String fileName,
                              Component label, Supplier<List<TalentNode>> defaultNodesSupplier) {
            this(treeId, modId, fileName, label, defaultNodesSupplier, TalentTreeUiData.DEFAULT_SUB_DIR);
        }

        public TreeDescriptor(String treeId, String modId, String fileName,
                              Component label, Supplier<List<TalentNode>> defaultNodesSupplier,
                              String configSubDir) {
            this.treeId = treeId;
            this.modId = modId;
            this.fileName = fileName;
            this.label = label;
            this.defaultNodesSupplier = defaultNodesSupplier;
            // configSubDir is never null or empty afterwards, so later path lookups always get a
            // concrete sub-directory.
            this.configSubDir = configSubDir != null && !configSubDir.isEmpty()
                    ? configSubDir : TalentTreeUiData.DEFAULT_SUB_DIR;
        }

        public File configFile() {
            return TalentTreeUiData.Store.fileFor(modId, fileName, configSubDir);
        }

        /**
         * Writes only when the file is missing, so an edited config is never overwritten with
         * defaults. The supplier's list is copied into an ArrayList, and Store.save also writes a
         * .view sidecar and, when mod id or file name differ from bunkercore and the tree id, a
         * bootstrap copy.
         */
        public void ensureConfigExists() {
            File file = configFile();
            if (!file.exists()) {
                TalentTreeUiData defaultData = new TalentTreeUiData();
                defaultData.targetModId = modId;
                defaultData.configFileName = fileName;
                defaultData.nodes = defaultNodesSupplier != null
                        ? new ArrayList<>(defaultNodesSupplier.get())
                        : new ArrayList<>();
                TalentTreeUiData.Store.save(modId, fileName, treeId, defaultData, configSubDir);
                ModConstants.info("Generated default talent tree config: {}", file.getPath());
            }
        }

        public TalentTreeEntry createEntry() {
            // A null label falls back to a component built from the tree id, matching the register
            // overloads that take no label.
            Component l = label != null ? label : Component.m_237113_(treeId);
            // the defaults feed the screen until a config file for the tree exists
            TalentTreeEntry entry = new TalentTreeEntry(l, defaultNodesSupplier, null);
            entry.setTreeId(treeId);
            entry.setTargetModId(modId);
            entry.setConfigFileName(fileName);
            entry.setConfigSubDir(configSubDir);
            return entry;
        }
    }

    public static TreeDescriptor register(String treeId, String modId, String fileName,
                                          Component label, Supplier<List<TalentNode>> defaultNodesSupplier) {
        // Every register overload ends in the six-argument form, so validation, replacement and
        // cache invalidation happen in one place.
        return register(treeId, modId, fileName, label, defaultNodesSupplier, TalentTreeUiData.DEFAULT_SUB_DIR);
    }

    public static TreeDescriptor register(String treeId, String modId, String fileName,
                                          Component label, Supplier<List<TalentNode>> defaultNodesSupplier,
                                          String configSubDir) {
        TreeDescriptor td = new TreeDescriptor(treeId, modId, fileName, label, defaultNodesSupplier, configSubDir);
        // Invalidating here keeps a previously cached index from outliving the descriptor it was
        // built from.
        REGISTERED.put(treeId, td);
        invalidate(treeId);
        ModConstants.info("Talent tree registered: {} (modId={}, file={}, subDir={})",
                treeId, modId, fileName, td.configSubDir);
        return td;
    }

    public static TreeDescriptor register(String treeId, String modId, String fileName,
                                          Supplier<List<TalentNode>> defaultNodesSupplier) {
        return register(treeId, modId, fileName, Component.m_237113_(treeId), defaultNodesSupplier);
    }

    public static TreeDescriptor register(String treeId, String modId, String fileName,
                                          Supplier<List<TalentNode>> defaultNodesSupplier,
                                          String configSubDir) {
        return register(treeId, modId, fileName, Component.m_237113_(treeId), defaultNodesSupplier, configSubDir);
    }

    public static List<TreeDescriptor> getRegisteredTrees() {
        // A copy, so callers can iterate or modify it without touching the registry.
        return new java.util.ArrayList<>(REGISTERED.values());
    }

    /** Moves a registered tree to the front of the registration order. */
    public static boolean prioritizeTree(String treeId) {
        TreeDescriptor d = REGISTERED.get(treeId);
        if (d == null) return false;
        // treeId is put first; putAll then re-puts it as an existing key, which keeps its place,
        // followed by the others in order. Trees A, B, C with C prioritized become C, A, B.
        // Clearing and refilling keeps the same map instance.
        var reordered = new LinkedHashMap<String, TreeDescriptor>();
        reordered.put(treeId, d);
        reordered.putAll(REGISTERED);
        REGISTERED.clear();
        REGISTERED.putAll(reordered);
        return true;
    }

    public static TreeDescriptor getTree(String treeId) {
        return REGISTERED.get(treeId);
    }

    public static boolean hasRegistered() {
        return !REGISTERED.isEmpty();
    }

    public static void ensureAllConfigsExist() {
        for (TreeDescriptor td : REGISTERED.values()) {
            td.ensureConfigExists();
        }
    }

    private static final Map<String, TalentGraphIndex> INDEXES = new ConcurrentHashMap<>();

    public static void invalidate(String treeId) {
        INDEXES.remove(treeId);
    }

    /** Returns the cached graph index for a tree, building it from its config or default nodes on first use. */
    public static TalentGraphIndex index(String treeId) {
        TreeDescriptor td = getTree(treeId);
        if (td == null) return null;
        // The index is built once per tree and reused until invalidate removes it; loading happens
        // inside the mapping function, so only a miss reads the config.
        return INDEXES.computeIfAbsent(treeId, ignored -> {
            TalentTreeUiData data = TalentTreeUiData.Store.load(td.treeId, td.modId, td.fileName, td.configSubDir);
            List<TalentNode> nodes = data == null ? null : data.nodes;
            // A missing or empty node list in the config falls back to the defaults, and a tree
            // with no supplier gets an empty index instead of null.
            if (nodes == null || nodes.isEmpty())
                nodes = td.defaultNodesSupplier == null ? List.of() : td.defaultNodesSupplier.get();
            return new TalentGraphIndex(nodes);
        });
    }

    /** Returns the first tree, in registration order, with a persistent node for the callback; null if none. */
    public static String[] findPersistentNode(String callbackId) {
        for (TreeDescriptor td : REGISTERED.values()) {
            // td comes from REGISTERED, so index() finds a descriptor here. A hit returns {treeId,
            // nodeId}.
            String nodeId = index(td.treeId).persistent.get(callbackId);
            // Each tree checked gets its index built and cached if absent, which can read its
            // config file from disk.
            if (nodeId != null) return new String[]{td.treeId, nodeId};
        }
        return null;
    }
}
