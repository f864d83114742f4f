/*
 * Stores one activation cost of a talent node as a component id and an amount. Static helpers edit
 * and sum the node's cost-binding list in place. set keeps at most one binding per component by
 * removing before adding. amountOf counts only valid bindings, so empty ids and amounts of zero or
 * below add nothing.
 */
package org.com.bunkercore.talent;

import org.com.bunkercore.screen.talent.TalentNode;

/**
 * 节点激活消耗：某个可计值组件（BunkerCoreRegistry 中的 valued component）的数量。
 * 字段名与树 JSON / Packer 映射中的键一致。
 */
public class TalentCostBinding {
    private String componentId;
    private float amount;

    public TalentCostBinding(String componentId, float amount) {
        this.componentId = componentId;
        this.amount = amount;
    }

    public String getComponentId() { return componentId; }
    public float getAmount() { return amount; }

    /** 组件 id 非空且数量为正时有效 */
    public boolean isValid() {
        return componentId != null && !componentId.isEmpty() && amount > 0f;
    }

    /**
     * 设置节点对某组件的消耗：先移除该组件已有的绑定，数量大于 0 时再添加（0 = 移除）。
     */
    public static void set(TalentNode node, String componentId, float amount) {
        // componentId.equals is called on the argument, so componentId must be non-null whenever
        // the list holds a binding. Null entries are skipped, not removed.
        node.getCostBindings().removeIf(b -> b != null && componentId.equals(b.getComponentId()));
        if (amount > 0f) {
            node.getCostBindings().add(new TalentCostBinding(componentId, amount));
        }
    }

    /** 节点对某组件的消耗（同组件的有效绑定累加），无绑定时为 0 */
    public static float amountOf(TalentNode node, String componentId) {
        float total = 0f;
        for (TalentCostBinding b : node.getCostBindings()) {
            // Duplicates added straight to the list are summed: bindings of 2 and 3 for one id
            // give 5.
            if (b != null && b.isValid() && b.getComponentId().equals(componentId)) total += b.getAmount();
        }
        return total;
    }
}
