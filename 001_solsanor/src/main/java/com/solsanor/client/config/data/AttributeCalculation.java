/*
 * Holds an attribute calculation that is either a node graph or a text formula, loaded from and
 * written back to a config map. It evaluates against the variables held in an
 * ExpressionEvaluatorTool. readCalculation loads the flag and the raw graph, then drops any
 * compiled graph. calculate compiles the graph on first use and reuses it, or checks every
 * identifier in the formula before evaluating it. Both paths bind base first and reject non-finite
 * results.
 */
package com.solsanor.client.config.data;

import com.solsanor.utils.tools.ExpressionEvaluatorTool;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.com.bunkercore.calculation.CalculationGraph;

/** 数学表达式或节点图运算配置。 */
public class AttributeCalculation {
    public boolean useGraph;
    public Object calculationGraph;
    /**
     * Compiled cache built from calculationGraph. It is excluded from serialization and must be
     * cleared whenever calculationGraph changes.
     */
    private transient CalculationGraph compiled;

    public void readCalculation(Map<String, Object> values) {
        useGraph = Boolean.TRUE.equals(values.get("use_graph"));
        calculationGraph = values.get("calculation_graph");
        compiled = null;
    }

    public void writeCalculation(Map<String, Object> values) {
        values.put("use_graph", useGraph);
        // A null graph is left out of the map rather than written as null.
        if (calculationGraph != null) values.put("calculation_graph", calculationGraph);
    }

    /** 按节点图或表达式计算属性值，base 作为变量传入；结果必须为有限数值。 */
    public double calculate(ExpressionEvaluatorTool context, String formula, double base) {
        // Set before either path so both graphs and formulas can read base.
        context.setVariable("base", base);
        double result;
        if (useGraph) {
            if (compiled == null) compiled = CalculationGraph.compile(calculationGraph);
            // Graph variables are resolved from the same context, and any name bound to a
            // non-Number fails.
            result = compiled.evaluate(name -> {
                Object value = context.getVariable(name);
                if (value instanceof Number number) return number.doubleValue();
                throw new IllegalArgumentException("未知变量: " + name);
            });
        } else {
            if (formula == null) throw new IllegalArgumentException("表达式不能为空");
            // Lowercasing lets "BASE" match the variable base and the [a-z] identifier pattern.
            String expression = formula.toLowerCase(Locale.ROOT);
            // The lookbehind skips letters that follow a word character or a dot, so the e in 1e5
            // is not checked. For "2*base+foo", base and foo are checked.
            Matcher identifiers = Pattern.compile("(?<![\\w.])[a-z_][a-z0-9_]*").matcher(expression);
            while (identifiers.find()) {
                String name = identifiers.group();
                // A name passes if getVariable is non-null or containsKey reports it, so an
                // unbound foo fails before evaluation.
                if (context.getVariable(name) == null && !context.containsKey(name)) throw new IllegalArgumentException("未知变量或函数: " + name);
            }
            result = context.evaluate(expression);
        }
        if (!Double.isFinite(result)) throw new IllegalArgumentException("属性运算结果必须为有限数值");
        return result;
    }
}
