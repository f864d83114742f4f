/*
 * Builds a two-input arithmetic node whose variant index, 0 to 3, picks one operator and title
 * from parallel arrays, and whose generated code is a parenthesized infix expression.
 */
package org.com.bunkercore.screen.node;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class MathNode extends GraphNode {
    private String op = "*";
    private int variant = 0;

    public MathNode(String id, float x, float y) {
        this(id, "乘法", x, y, "*");
    }

    public MathNode(String id, String title, float x, float y, String op) {
        super(id, Component.m_237113_(title), x, y);
        this.op = op;
        // 根据传入的op设置variant
        if ("+".equals(op)) variant = 0;
        else if ("*".equals(op)) variant = 1;
        else if ("-".equals(op)) variant = 2;
        else if ("/".equals(op)) variant = 3;
        // An op outside the four known symbols leaves variant at 0, so onModeChanged then sets op
        // to + and the title to the 加法 label; the title passed to this constructor is always
        // replaced there.
        onModeChanged();
    }

    @Override
    protected void onModeChanged() {
        clearPorts();
        String[] opsArr = {"+", "*", "-", "/"};
        String[] names = {"加法", "乘法", "减法", "除法"};
        op = opsArr[variant];
        setTitle(Component.m_237113_(names[variant]));

        addInput(new NodePort("a", Component.m_237113_("输入A"), NodePort.PortType.NUMBER, false, "1.0"));
        addInput(new NodePort("b", Component.m_237113_("输入B"), NodePort.PortType.NUMBER, false, "1.0"));
        addOutput(new NodePort("result", Component.m_237113_("结果"), NodePort.PortType.NUMBER, true));
        recalculateSize();
    }

    @Override
    public List<String> getModeOptions() {
        List<String> list = new ArrayList<>();
        list.add("加法");
        list.add("乘法");
        list.add("减法");
        list.add("除法");
        return list;
    }

    @Override
    public int getModeOptionIndex() {
        return variant;
    }

    @Override
    public void setModeOption(int index) {
        // Indices are clamped, so -1 selects addition and 7 selects division.
        this.variant = Math.max(0, Math.min(3, index));
        onModeChanged();
    }

    @Override
    public String generateCode(NodeGraph g) {
        String a = g.getInputSourceValue(this, "a");
        String b = g.getInputSourceValue(this, "b");
        // Unwired inputs fall back to their 1.0 defaults, so a fresh multiplication node yields
        // (1.0 * 1.0); a wired input inserts that node's code instead, nesting expressions.
        return "(" + a + " " + op + " " + b + ")";
    }
}
