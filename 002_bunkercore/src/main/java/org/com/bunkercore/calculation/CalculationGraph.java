/*
 * Compiles a map of nodes and port connections into a flat list of steps in which every input
 * comes before the step that uses it, then evaluates that list against a variable resolver.
 * compile checks the version, the size limits, node ids and operations, and that there is exactly
 * one result node. It then places each connection into a fixed-size input array whose length is
 * the operation's arity, and orders all nodes by a depth-first visit. evaluate walks the steps in
 * order and fills a values array, so every input value already exists when a step reads it.
 */
package org.com.bunkercore.calculation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.ToDoubleFunction;

public final class CalculationGraph {
    public static final int MAX_NODES = 256;
    public static final List<String> OPERATIONS = List.of("constant", "variable", "add", "subtract", "multiply", "divide", "min", "max", "power", "clamp", "greater", "select", "result");

    /**
     * Gives the number of input ports, which are named "a", "b" and "c". Any operation not listed
     * falls to 2. For example, "clamp" has 3 ports, so a connection to its port "c" is valid.
     */
    public static int arity(String op) {
        return switch (op) { case "constant", "variable" -> 0; case "result" -> 1; case "clamp", "select" -> 3; default -> 2; };
    }

    /**
     * inputs holds indexes of earlier steps, one per port. constant is parsed only for "constant"
     * steps and is 0.0 for all others.
     */
    private record Step(String op, String value, double constant, int[] inputs) {}

    private final List<Step> steps;
    /**
     * Index of the result node's step, which is the value evaluate returns.
     */
    private final int result;

    private CalculationGraph(List<Step> steps, int result) { this.steps = List.copyOf(steps); this.result = result; }

    public static CalculationGraph compile(Object source) {
        if (!(source instanceof Map<?, ?> root) || !(root.get("nodes") instanceof List<?> nodes) || !(root.get("connections") instanceof List<?> connections)) {
            throw new IllegalArgumentException("运算图格式无效");
        }
        if (!(root.get("version") instanceof Number version) || version.intValue() != 1) throw new IllegalArgumentException("运算图版本不支持");
        // Each port accepts at most one connection, so more than three connections per node limit
        // can never all be valid.
        if (nodes.isEmpty() || nodes.size() > MAX_NODES || connections.size() > MAX_NODES * 3) throw new IllegalArgumentException("运算图最多 256 个节点");
        Map<String, Map<?, ?>> byId = new LinkedHashMap<>();
        Map<String, String[]> inputs = new HashMap<>();
        String result = null;
        for (Object element : nodes) {
            if (!(element instanceof Map<?, ?> node)) throw new IllegalArgumentException("节点格式无效");
            String id = Objects.toString(node.get("id"), ""), op = Objects.toString(node.get("op"), "");
            // byId.put returns the earlier node when an id repeats, which rejects duplicate ids in
            // the same check.
            if (id.isBlank() || id.length() > 128 || !OPERATIONS.contains(op) || byId.put(id, node) != null) throw new IllegalArgumentException("重复或无效节点: " + id);
            inputs.put(id, new String[arity(op)]);
            if (op.equals("result")) { if (result != null) throw new IllegalArgumentException("只能有一个结果节点"); result = id; }
        }
        if (result == null) throw new IllegalArgumentException("请添加结果节点");
        for (Object element : connections) {
            if (!(element instanceof Map<?, ?> edge)) throw new IllegalArgumentException("连线格式无效");
            String from = Objects.toString(edge.get("from"), ""), to = Objects.toString(edge.get("to"), "");
            // Maps "a", "b" and "c" to slots 0, 1 and 2, and anything else to -1. A connection to
            // port "c" of an "add" node gives slot 2, which is not below length 2, so it is
            // rejected.
            int slot = List.of("a", "b", "c").indexOf(Objects.toString(edge.get("port"), ""));
            // The result node is a sink and can never feed another node.
            if (!byId.containsKey(from) || !inputs.containsKey(to) || slot < 0 || slot >= inputs.get(to).length || "result".equals(byId.get(from).get("op"))) throw new IllegalArgumentException("无效连线端口");
            if (inputs.get(to)[slot] != null) throw new IllegalArgumentException("输入端口有重复连线");
            inputs.get(to)[slot] = from;
        }
        List<Step> compiled = new ArrayList<>();
        Map<String, Integer> index = new HashMap<>();
        Set<String> active = new HashSet<>();
        // Every node is visited, not only those reachable from the result node. A detached node
        // therefore still needs all its ports connected and a valid value.
        for (String id : byId.keySet()) visit(id, byId, inputs, index, active, compiled);
        return new CalculationGraph(compiled, index.get(result));
    }

    // Depth-first topological ordering: inputs are emitted before the node using them; "active" detects cycles.
    private static int visit(String id, Map<String, Map<?, ?>> byId, Map<String, String[]> inputs, Map<String, Integer> index, Set<String> active, List<Step> steps) {
        if (index.containsKey(id)) return index.get(id);
        // A node that is re-entered while still on the current path closes a cycle. Finished nodes
        // return early through the index check above, so shared inputs are compiled only once.
        if (!active.add(id)) throw new IllegalArgumentException("运算图存在循环连线");
        int[] slots = new int[inputs.get(id).length];
        for (int slot = 0; slot < slots.length; slot++) {
            String from = inputs.get(id)[slot];
            if (from == null) throw new IllegalArgumentException("节点 " + id + " 的输入未连接");
            slots[slot] = visit(from, byId, inputs, index, active, steps);
        }
        Map<?, ?> node = byId.get(id);
        String op = node.get("op").toString(), value = Objects.toString(node.get("value"), "").trim().toLowerCase(Locale.ROOT);
        // Infinite or NaN constants are rejected, so evaluate starts only from finite numbers.
        if (op.equals("constant")) try { if (!Double.isFinite(Double.parseDouble(value))) throw new NumberFormatException(); } catch (NumberFormatException exception) { throw new IllegalArgumentException("常量必须是有限数值"); }
        if (op.equals("variable") && !value.matches("[a-z_][a-z0-9_]{0,63}")) throw new IllegalArgumentException("变量名无效");
        int current = steps.size();
        // current is the list size before the add, so this step's index is higher than the indexes
        // of all its inputs.
        steps.add(new Step(op, value, op.equals("constant") ? Double.parseDouble(value) : 0.0, slots));
        index.put(id, current); active.remove(id);
        return current;
    }

    public double evaluate(ToDoubleFunction<String> resolver) {
        double[] values = new double[steps.size()];
        for (int index = 0; index < steps.size(); index++) {
            Step step = steps.get(index);
            // Ports that an operation lacks read as 0 and are ignored by its formula.
            double a = step.inputs.length > 0 ? values[step.inputs[0]] : 0, b = step.inputs.length > 1 ? values[step.inputs[1]] : 0, c = step.inputs.length > 2 ? values[step.inputs[2]] : 0;
            double output = switch (step.op) {
                case "constant" -> step.constant;
                case "variable" -> resolver.applyAsDouble(step.value);
                case "add" -> a + b;
                case "subtract" -> a - b;
                case "multiply" -> a * b;
                case "divide" -> a / b;
                case "min" -> Math.min(a, b);
                case "max" -> Math.max(a, b);
                case "power" -> Math.pow(a, b);
                // a is the value, b the lower bound and c the upper bound. With a=5, b=0 and c=3,
                // min gives 3 and max gives 3. If b is greater than c, the result is b.
                case "clamp" -> Math.max(b, Math.min(c, a));
                case "greater" -> a > b ? 1 : 0;
                // Any nonzero condition picks b. "greater" produces the 1 or 0 this test expects.
                case "select" -> a != 0 ? b : c;
                case "result" -> a;
                default -> throw new IllegalArgumentException("未知运算");
            };
            // Dividing by zero or an overflowing power gives an infinity or NaN, which stops
            // evaluation here. For example, 1/0 fails at the "divide" step.
            if (!Double.isFinite(output)) throw new IllegalArgumentException("运算结果非有限数值: " + step.op);
            values[index] = output;
        }
        return values[result];
    }
}
