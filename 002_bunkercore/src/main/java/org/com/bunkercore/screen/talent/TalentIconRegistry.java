package org.com.bunkercore.screen.talent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;

/**
 * 图标注册表 — 支持注册自定义节点图标渲染器
 *
 * 使用方式：
 * <pre>
 * TalentIconRegistry.register("my_icon", (gg, cx, cy, sz, node) -> {
 *     // 在 (cx, cy) 处绘制自定义图标
 *     gg.m_280163_(font, "★", (int)cx, (int)cy, 0xFFFFFFFF, true);
 * });
 * </pre>
 *
 * 也可在 TalentNode.iconValue 中引用已注册的图标 key:
 * node.setIconType(IconType.CUSTOM);
 * node.setIconValue("my_icon");
 */
public final class TalentIconRegistry {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why register and the lookups screen
     * out null first.
     */
    private static final Map<String, NodeIconRenderer> ICONS = new ConcurrentHashMap<>();

    private TalentIconRegistry() {}

    /**
     * 注册自定义图标
     * @param key 图标标识，在 TalentNode.iconValue 中引用
     * @param renderer 渲染回调
     */
    public static void register(String key, NodeIconRenderer renderer) {
        // Null or empty keys and null renderers are ignored silently. A repeated key replaces the
        // earlier renderer.
        if (key != null && !key.isEmpty() && renderer != null) {
            ICONS.put(key, renderer);
        }
    }

    /**
     * 获取已注册的图标渲染器
     */
    public static @Nullable NodeIconRenderer get(String key) {
        return (key != null && !key.isEmpty()) ? ICONS.get(key) : null;
    }

    /**
     * 节点图标渲染回调
     */
    public interface NodeIconRenderer {
        /**
         * 渲染节点图标
         *
         * @param gg       绘图上下文
         * @param centerX  节点中心 X
         * @param centerY  节点中心 Y
         * @param size     建议图标尺寸
         * @param node     当前节点数据（可用于获取 name, iconValue 等）
         */
        void render(GuiGraphics gg, float centerX, float centerY, float size, TalentNode node);
    }

    /**
     * 检查图标是否已注册
     */
    public static boolean isRegistered(String key) {
        // An empty key is never stored, so it reports false.
        return key != null && ICONS.containsKey(key);
    }
}
