package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import org.com.bunkercore.screen.talent.TalentNode;

public class TalentTreeEntry extends ConfigEntry implements PopupEntry {
    private final Supplier<List<TalentNode>> getter;
    private final Consumer<List<TalentNode>> setter;
    private List<TalentNode> nodes;

    // Loaded image texture for an image node, with its source path and dimensions
    private static final class NodeImageTex {
        final DynamicTexture texture;
        final ResourceLocation location;
        final int width;
        final int height;
        final String path;

        NodeImageTex(DynamicTexture texture, ResourceLocation location, int width, int height, String path) {
            this.texture = texture;
            this.location = location;
            this.width = width;
            this.height = height;
            this.path = path;
        }
    }

    private final Map<String, NodeImageTex> nodeImageTextures = new HashMap<>();
    private final Set<String> nodeImageLoadFailed = new HashSet<>();
    private TalentNode selectedNode = null;
    private TalentNode editingNode = null;
    private TalentNode connectionSourceNode = null;

    private void addNodeAt(float x, float y, String type) {
        String nodeId = "node_" + System.currentTimeMillis();
        boolean isTitle = "title".equalsIgnoreCase(type);
        boolean isImage = "image".equalsIgnoreCase(type);
        boolean isTeleport = "teleport".equalsIgnoreCase(type);
        boolean isItem = "item".equalsIgnoreCase(type);
        boolean isEntity = "entity".equalsIgnoreCase(type);
        String name = isTitle ? "新标题 " + (nodes.size() + 1)
            : isImage ? "新图片 " + (nodes.size() + 1)
            : isTeleport ? "新传送 " + (nodes.size() + 1)
            : isItem ? "新物品节点 " + (nodes.size() + 1)
            : isEntity ? "新实体节点 " + (nodes.size() + 1)
            : "新天赋 " + (nodes.size() + 1);
        String icon = isTitle || isImage ? ""
            : isTeleport ? "minecraft:ender_pearl"
            : isItem ? "minecraft:chest"
            : isEntity ? "minecraft:zombie_spawn_egg"
            : "minecraft:emerald";
        TalentNode node = new TalentNode(nodeId, name, x, y, icon);
        node.setNodeType(type);
        if (isTitle) node.setSize(200f);
        if (isImage) node.setSize(128f);
        nodes.add(node);

        if (isTeleport) {
            // The +1 keeps the pair's id apart from nodeId when both are taken in the same
            // millisecond.
            String pairId = "node_" + (System.currentTimeMillis() + 1);
            TalentNode pairNode = new TalentNode(pairId, name + " (对端)", x + 320f, y, "minecraft:ender_eye");
            pairNode.setNodeType("teleport");
            // Each teleport end names the other as its jump target, and the pair sits 320 units to
            // the right.
            node.setJumpTargetId(pairId);
            pairNode.setJumpTargetId(nodeId);
            nodes.add(pairNode);
        }

        commitSave();
    }

    private void duplicateNode(TalentNode node) {
        TalentNode copy = copyNode(node);
        copy.setId("node_" + System.currentTimeMillis());
        copy.setName(node.getName() + " 副本");
        copy.setX(node.getX() + 48f);
        copy.setY(node.getY() + 48f);
        // The copy gets no jump target and new, empty link lists, so it never shares links or a
        // teleport pair with the original.
        copy.setJumpTargetId(null);
        copy.setConnectedNodeIds(new ArrayList<>());
        copy.setInputNodeIds(new ArrayList<>());
        nodes.add(copy);
        commitSave();
    }

    private void deleteNode(TalentNode node) {
        nodes.remove(node);
        // Strip the removed id from every remaining node's link lists so no link points at a
        // missing node.
        for (TalentNode other : nodes) {
            other.getConnectedNodeIds().remove(node.getId());
            other.getInputNodeIds().remove(node.getId());
        }
        node.getConnectedNodeIds().clear();
        node.getInputNodeIds().clear();
        NodeImageTex tex = nodeImageTextures.remove(node.getId());
        if (tex != null) {
            // A failure to close is ignored so the deletion still finishes and saves.
            try { tex.texture.close(); } catch (Exception ignored) {}
        }
        nodeImageLoadFailed.remove(node.getId());
        // Drop UI references to the removed node so no later action works on it.
        if (editingNode == node) editingNode = null;
        if (connectionSourceNode == node) connectionSourceNode = null;
        if (selectedNode == node) selectedNode = null;
        commitSave();
    }

    @Override
    public void save() {
        // UI data is persisted even when there is no setter.
        if (setter != null) setter.accept(nodes);
        persistUiData();
    }

    @Override
    public void reset() {
        // Copying into a new list lets add and remove leave the supplier's list untouched; with no
        // getter the current nodes stay as they are.
        if (getter != null) nodes = new ArrayList<>(getter.get());
        closePopup();
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return Collections.emptyList();
    }
}
