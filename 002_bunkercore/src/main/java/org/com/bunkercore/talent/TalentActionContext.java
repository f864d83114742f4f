/*
 * Carries the tree, node and callback ids, node mode and NBT payload given to a talent callback;
 * typed getters read the payload with caller defaults, and chainable put methods write into that
 * same tag.
 */
package org.com.bunkercore.talent;

import net.minecraft.nbt.CompoundTag;

public final class TalentActionContext {
    private final String treeId;
    private final String nodeId;
    private final String callbackId;
    private final TalentNodeMode nodeMode;
    private final CompoundTag ext;

    public TalentActionContext(String treeId, String nodeId, String callbackId, CompoundTag ext) {
        this(treeId, nodeId, callbackId, TalentNodeMode.NORMAL, ext);
    }

    public TalentActionContext(String treeId, String nodeId, String callbackId, TalentNodeMode nodeMode, CompoundTag ext) {
        this.treeId = treeId;
        this.nodeId = nodeId;
        this.callbackId = callbackId;
        // Null mode becomes NORMAL and a null payload a fresh tag, so the getters and puts never
        // meet null.
        this.nodeMode = nodeMode == null ? TalentNodeMode.NORMAL : nodeMode;
        this.ext = ext != null ? ext : new CompoundTag();
    }

    public String getTreeId() { return treeId; }
    public String getNodeId() { return nodeId; }
    public String getCallbackId() { return callbackId; }
    public TalentNodeMode getNodeMode() { return nodeMode; }
    /**
     * Returns the live tag, so writes through it and through put are seen by the getters.
     */
    public CompoundTag getPayload() { return ext; }

    /**
     * Each getter returns def unless the check on ext for key passes.
     */
    public String getString(String key, String def) {
        return ext.m_128441_(key) ? ext.m_128461_(key) : def;
    }

    public boolean getBoolean(String key, boolean def) {
        return ext.m_128441_(key) ? ext.m_128471_(key) : def;
    }

    public int getInt(String key, int def) {
        return ext.m_128441_(key) ? ext.m_128451_(key) : def;
    }

    public float getFloat(String key, float def) {
        return ext.m_128441_(key) ? ext.m_128457_(key) : def;
    }

    /**
     * Each put returns this so writes can be chained.
     */
    public TalentActionContext put(String key, String v) {
        ext.m_128359_(key, v);
        return this;
    }

    public TalentActionContext put(String key, boolean v) {
        ext.m_128379_(key, v);
        return this;
    }

    public TalentActionContext put(String key, int v) {
        ext.m_128405_(key, v);
        return this;
    }

    public TalentActionContext put(String key, float v) {
        ext.m_128350_(key, v);
        return this;
    }
}
