/*
 * Holds the data for one node of a talent tree: identity, editor position, icon, shape, hover
 * text, visual flags, links to other nodes, and item, entity and cost settings. Most fields are
 * normalised when read, not when written. Getters substitute defaults for null, empty or
 * non-positive values, and list getters rebuild a missing list before returning it. The node kind
 * is a free string mapped case-insensitively to NodeType with SKILL as the fallback, and every
 * is...Node check goes through that mapping. getIconItemStack resolves only ITEM icons.
 */
package org.com.bunkercore.screen.talent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.com.bunkercore.talent.TalentCostBinding;
import org.com.bunkercore.talent.TalentNodeMode;

/**
 * 天赋节点 — 天赋树中的单个节点。
 */
public class TalentNode {

    // ========== 图标类型 ==========

    public enum IconType {
        ITEM,
        TEXTURE,
        CUSTOM,  // 自定义渲染回调图标
        NONE     // 无图标
    }

    // ========== 预设形状 ID ==========

    public static final String SHAPE_ROUNDED_SQUARE = "rounded_square";
    public static final String SHAPE_CIRCLE         = "circle";
    public static final String SHAPE_DIAMOND        = "diamond";
    public static final String SHAPE_HEXAGON        = "hexagon";
    public static final String SHAPE_STAR           = "star";

    /**
     * Lists the five shape ids above; getShape falls back to the first one when no shape is set,
     * but any other non-empty string is returned without being checked against this array.
     */
    public static final String[] BUILTIN_SHAPES = {
            SHAPE_ROUNDED_SQUARE, SHAPE_CIRCLE, SHAPE_DIAMOND,
            SHAPE_HEXAGON, SHAPE_STAR
    };

    // ========== 粒子效果 ID ==========

    public static final String PARTICLE_SPARKLE       = "sparkle";
    public static final String PARTICLE_ENCHANT       = "enchant";
    public static final String PARTICLE_FLAME         = "flame";
    public static final String PARTICLE_SOUL          = "soul";
    public static final String PARTICLE_HEART         = "heart";
    public static final String PARTICLE_END_ROD       = "end_rod";
    public static final String PARTICLE_CRIT          = "crit";

    /**
     * Collects the seven particle ids; hasParticle only checks that particleEffect is non-empty,
     * not that it appears here.
     */
    public static final String[] BUILTIN_PARTICLES = {
            PARTICLE_SPARKLE, PARTICLE_ENCHANT, PARTICLE_FLAME,
            PARTICLE_SOUL, PARTICLE_HEART, PARTICLE_END_ROD, PARTICLE_CRIT
    };

    // ========== 核心字段 ==========

    /** 唯一标识 */
    private String id;

    /** 显示名称 */
    private String name;

    /** 编辑器中的 X 坐标 */
    private float x;

    /** 编辑器中的 Y 坐标 */
    private float y;

    /** 图标类型 */
    private IconType iconType = IconType.ITEM;

    /** 图标值（ITEM 类型 = 物品 ID, TEXTURE 类型 = 纹理路径, CUSTOM 类型 = 注册 key） */
    private String iconValue;

    // ========== 扩展字段 ==========

    /** 形状 ID */
    private String shape = SHAPE_ROUNDED_SQUARE;

    /** 悬停标题 */
    private String hoverTitle;

    /** 悬停描述 */
    private List<String> hoverDescription = new ArrayList<>();

    /** 粒子效果 */
    private String particleEffect;

    /** 已激活状态 */
    private boolean activated = false;

    public boolean isNegative() {
        return negative;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    /** ===== 负面属性标志 ===== */
    private boolean negative = false;

    /** 关联的跳转目标节点 ID（如果此节点跳转到另一个节点） */
    private String jumpTargetId;

    /** 绑定的回调 ID */
    private String callbackId;

    /** ========== 运行模式 ========== */
    /** 持久化模式 */
    public static final String MODE_PERSISTENT = "persistent";
    /** 重载模式 */
    public static final String MODE_RELOAD = "reload";

    /**
     * Empty means no mode was chosen; getNodeModeEnum passes the raw string to
     * TalentNodeMode.parse.
     */
    private String nodeMode = "";

    // ========== Icon模式 / 标题节点高度 / 图片旋转 / 标题透明 ==========

    /** 图标模式："TILE" 平铺填充, "STRETCH" 拉伸(默认), "CENTER" 居中裁剪 */
    public static final String IMAGE_MODE_TILE = "TILE";
    public static final String IMAGE_MODE_STRETCH = "STRETCH";
    public static final String IMAGE_MODE_CENTER = "CENTER";
    /**
     * 0 means unset, in which case getTitleHeight derives a height from the node size.
     */
    private float titleHeight = 0f;
    private float rotation = 0f;
    private boolean titleNoBackground = false;
    private boolean titleNoBorder = false;
    private String imageMode = "";

    /**
     * Null or empty falls back to STRETCH; any other value, including unknown or differently cased
     * text, is returned exactly as stored, since setImageMode does no checking.
     */
    public String getImageMode() {
        return imageMode != null && !imageMode.isEmpty() ? imageMode : IMAGE_MODE_STRETCH;
    }
    public void setImageMode(String imageMode) {
        this.imageMode = imageMode;
    }

    /**
     * Transient, so Java serialization skips this callback; only the deprecated accessors at the
     * end touch it.
     */
    @Deprecated
    private transient Runnable onClickCallback;

// ========== 枚举类型 ==========
    /** 节点类型 */
    public enum NodeType {
        SKILL,      // 默认：图标技能节点
        TITLE,      // 纯文本标题节点
        IMAGE,      // 纯图片节点
        TELEPORT,   // 传送节点
        ITEM,       // 物品节点
        ENTITY      // 实体节点
    }

    /**
     * These lowercase strings are stored in nodeType; getNodeTypeEnum compares ignoring case, so
     * "Title" and "TITLE" both map to NodeType.TITLE.
     */
    public static final String TYPE_SKILL = "skill";
    public static final String TYPE_TITLE = "title";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TELEPORT = "teleport";
    public static final String TYPE_ITEM = "item";
    public static final String TYPE_ENTITY = "entity";
    private String nodeType = "";
    private float size = 0f;
    private int fillColor = 0;
    private int borderColor = 0;
    private int cost = 0;
    /**
     * The outgoing and incoming link lists hold node ids; getLinkCount adds their sizes.
     */
    private List<String> connectedNodeIds = new ArrayList<>();
    private List<String> inputNodeIds = new ArrayList<>();
    private boolean entryNode = false;
    private float fontScale = 1f;

    public static final String ITEM_MODE_GIVE = "GIVE";
    public static final String ITEM_MODE_CONSUME = "CONSUME";
    public static final String ITEM_MODE_PLACE = "PLACE";
    public static final String ITEM_MODE_DROP = "DROP";
    /**
     * Defaults to GIVE, and setItemMode maps null or empty back to GIVE, so getItemMode never
     * returns an empty mode.
     */
    private String itemMode = ITEM_MODE_GIVE;
    /**
     * Kept at 1 or more by both the setter and the getter.
     */
    private int itemCount = 1;
    private String entityId = "";
    private List<TalentCostBinding> costBindings = new ArrayList<>();

    // ========== 构造 ==========

    public TalentNode() {}

    /**
     * Sets only identity, position and icon value; everything else keeps its declared default, so
     * iconType is ITEM and iconValue is read as an item id, the kind reads as SKILL and the size
     * reads as 40.
     */
    public TalentNode(String id, String name, float x, float y, String iconValue) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
        this.iconValue = iconValue;
    }

    // ========== 图标渲染 ==========

    /**
     * 获取节点图标的 ItemStack
     */
    public ItemStack getIconItemStack() {
        // Only ITEM icons are resolved; TEXTURE, CUSTOM and NONE fall through to
        // ItemStack.f_41583_ at the end.
        if (iconType == IconType.ITEM) {
            try {
                // Parsing the id and the registry lookup both sit inside the try, so any exception
                // from them yields a stack of Items.f_42127_ instead of propagating.
                ResourceLocation location = new ResourceLocation(iconValue);
                Item item = BuiltInRegistries.f_257033_.m_7745_(location);
                // A lookup that returns Items.f_41852_ gives the constant ItemStack.f_41583_
                // rather than a new stack wrapping it.
                if (item == Items.f_41852_) return ItemStack.f_41583_;
                return new ItemStack(item);
            } catch (Exception e) {
                return new ItemStack(Items.f_42127_);
            }
        }
        return ItemStack.f_41583_;
    }

    // ========== 状态判定 ==========

    /**
     * 判断此节点是否为跳转节点
     */
    public boolean isJumpNode() {
        // A jump target counts only when it is non-null and non-empty; the id is not checked
        // against any existing node.
        return jumpTargetId != null && !jumpTargetId.isEmpty();
    }

    /**
     * 判断此节点是否携带粒子效果
     */
    public boolean hasParticle() {
        return particleEffect != null && !particleEffect.isEmpty();
    }

    /**
     * 判断此节点是否携带回调 ID
     */
    public boolean hasCallback() {
        return callbackId != null && !callbackId.isEmpty();
    }

    /**
     * 判断是否有悬停信息
     */
    public boolean hasHoverInfo() {
        // Reading through getHoverDescription keeps a null list from throwing; a description
        // holding only empty strings still counts as hover info, because only the list's emptiness
        // is tested.
        return (hoverTitle != null && !hoverTitle.isEmpty()) ||
               !getHoverDescription().isEmpty();
    }

    // ========== Getter / Setter ==========

    public NodeType getNodeTypeEnum() {
        // Tested in a fixed order with equalsIgnoreCase; null, empty, "skill" and any unrecognised
        // string all fall through to SKILL.
        if (TYPE_TITLE.equalsIgnoreCase(nodeType)) return NodeType.TITLE;
        if (TYPE_IMAGE.equalsIgnoreCase(nodeType)) return NodeType.IMAGE;
        if (TYPE_TELEPORT.equalsIgnoreCase(nodeType)) return NodeType.TELEPORT;
        if (TYPE_ITEM.equalsIgnoreCase(nodeType)) return NodeType.ITEM;
        if (TYPE_ENTITY.equalsIgnoreCase(nodeType)) return NodeType.ENTITY;
        return NodeType.SKILL;
    }

    public String getNodeType() { return nodeType == null ? "" : nodeType; }
    /**
     * Null is stored as an empty string, which getNodeTypeEnum maps to SKILL.
     */
    public void setNodeType(String s) { this.nodeType = s == null ? "" : s; }
    public boolean isTitleNode() { return getNodeTypeEnum() == NodeType.TITLE; }
    public boolean isImageNode() { return getNodeTypeEnum() == NodeType.IMAGE; }
    /**
     * The decor kinds (title, image) and the functional kinds (teleport, item, entity) are
     * disjoint, and SKILL belongs to neither group.
     */
    public boolean isDecorNode() { return isTitleNode() || isImageNode(); }  // 纯装饰节点
    public boolean isTeleportNode() { return getNodeTypeEnum() == NodeType.TELEPORT; }
    public boolean isItemNode() { return getNodeTypeEnum() == NodeType.ITEM; }
    public boolean isEntityNode() { return getNodeTypeEnum() == NodeType.ENTITY; }
    public boolean isFunctionalNode() { return isTeleportNode() || isItemNode() || isEntityNode(); }

    /** 获取节点运行模式枚举 */
    public TalentNodeMode getNodeModeEnum() {
        // The raw string is passed on unchanged, possibly empty; TalentNodeMode decides how an
        // empty or unknown value parses.
        return TalentNodeMode.parse(nodeMode);
    }
    public String getNodeMode() { return nodeMode == null ? "" : nodeMode; }
    public void setNodeMode(String s) { this.nodeMode = s == null ? "" : s; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }

    public float getY() { return y; }
    public void setY(float y) { this.y = y; }

    public IconType getIconType() { return iconType; }
    public void setIconType(IconType iconType) { this.iconType = iconType; }

    public String getIconValue() { return iconValue; }
    public void setIconValue(String iconValue) { this.iconValue = iconValue; }

    /**
     * Null or empty yields the rounded square; setShape stores whatever it is given, so unknown
     * shape ids pass through unchanged.
     */
    public String getShape() {
        return (shape != null && !shape.isEmpty()) ? shape : SHAPE_ROUNDED_SQUARE;
    }
    public void setShape(String shape) { this.shape = shape; }

    public String getHoverTitle() { return hoverTitle; }
    public void setHoverTitle(String hoverTitle) { this.hoverTitle = hoverTitle; }

    /**
     * A null list is replaced by a fresh one before returning; the returned list is the node's
     * own, so adding to it changes the node.
     */
    public List<String> getHoverDescription() {
        if (hoverDescription == null) hoverDescription = new ArrayList<>();
        return hoverDescription;
    }
    /**
     * Stores the given list itself, possibly null; the getter repairs a null list on the next
     * read.
     */
    public void setHoverDescription(List<String> hoverDescription) {
        this.hoverDescription = hoverDescription;
    }

    public String getParticleEffect() { return particleEffect; }
    public void setParticleEffect(String particleEffect) { this.particleEffect = particleEffect; }

    public boolean isActivated() { return activated; }
    public void setActivated(boolean activated) { this.activated = activated; }

    public String getJumpTargetId() { return jumpTargetId; }
    public void setJumpTargetId(String jumpTargetId) { this.jumpTargetId = jumpTargetId; }

    public String getCallbackId() { return callbackId; }
    public void setCallbackId(String callbackId) { this.callbackId = callbackId; }

    /**
     * A size of zero or below stands for unset and reads as 40.
     */
    public float getSize() { return size <= 0 ? 40f : size; }
    public void setSize(float size) { this.size = size; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public int getBorderColor() { return borderColor; }
    public void setBorderColor(int borderColor) { this.borderColor = borderColor; }
    public int getCost() { return cost; }
    public void setCost(int cost) { this.cost = cost; }

    /**
     * An unset title height is derived from the size with a floor of 20: an unset size (40) gives
     * max(20, 16) = 20, and size 100 gives max(20, 40) = 40.
     */
    public float getTitleHeight() { return titleHeight <= 0 ? Math.max(20f, getSize() * 0.4f) : titleHeight; }
    public void setTitleHeight(float titleHeight) { this.titleHeight = titleHeight; }

    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }

    public boolean isTitleNoBackground() { return titleNoBackground; }
    public void setTitleNoBackground(boolean titleNoBackground) { this.titleNoBackground = titleNoBackground; }

    public boolean isTitleNoBorder() { return titleNoBorder; }
    public void setTitleNoBorder(boolean titleNoBorder) { this.titleNoBorder = titleNoBorder; }

    /**
     * Both link getters recreate a null list lazily and hand out the live list.
     */
    public List<String> getConnectedNodeIds() { if (connectedNodeIds == null) connectedNodeIds = new ArrayList<>(); return connectedNodeIds; }
    public void setConnectedNodeIds(List<String> connectedNodeIds) { this.connectedNodeIds = connectedNodeIds; }
    public List<String> getInputNodeIds() { if (inputNodeIds == null) inputNodeIds = new ArrayList<>(); return inputNodeIds; }
    public void setInputNodeIds(List<String> inputNodeIds) { this.inputNodeIds = inputNodeIds; }

    /**
     * Counts entries, not distinct ids: an id present in both lists, or twice in one list, is
     * counted each time.
     */
    public int getLinkCount() {
        return getConnectedNodeIds().size() + getInputNodeIds().size();
    }
    public boolean isEntryNode() { return entryNode; }
    public void setEntryNode(boolean entryNode) { this.entryNode = entryNode; }
    /**
     * Non-positive scales read as 1, e.g. 0 and -2 both give 1.
     */
    public float getFontScale() { return fontScale <= 0 ? 1f : fontScale; }
    public void setFontScale(float fontScale) { this.fontScale = fontScale; }
    public String getItemMode() { return (itemMode == null || itemMode.isEmpty() ? ITEM_MODE_GIVE : itemMode); }
    public void setItemMode(String itemMode) { this.itemMode = itemMode == null || itemMode.isEmpty() ? ITEM_MODE_GIVE : itemMode; }
    /**
     * Clamped on both write and read, so 0 or a negative count becomes 1.
     */
    public int getItemCount() { return Math.max(1, itemCount); }
    public void setItemCount(int itemCount) { this.itemCount = Math.max(1, itemCount); }
    public String getEntityId() { return entityId == null ? "" : entityId; }
    public void setEntityId(String entityId) { this.entityId = entityId == null ? "" : entityId; }
    public List<TalentCostBinding> getCostBindings() { if (costBindings == null) costBindings = new ArrayList<>(); return costBindings; }
    public void setCostBindings(List<TalentCostBinding> costBindings) { this.costBindings = costBindings; }
    /**
     * Returns true as soon as one non-null binding reports itself valid; an empty list, or one
     * holding only null or invalid bindings, gives false.
     */
    public boolean hasCostBindings() { for (TalentCostBinding b : getCostBindings()) if(b!=null&&b.isValid())return true; return false; }

    @Deprecated
    public Runnable getOnClickCallback() { return onClickCallback; }
    @Deprecated
    public void setOnClickCallback(Runnable onClickCallback) { this.onClickCallback = onClickCallback; }
}
