/*
 * Tests CalculationGraph.compile and evaluate on graphs written as nested maps that hold a
 * version, a node list and a connection list. It then checks NodeGraph's code generation on a
 * two-node loop, and the third mode option of three data nodes. The static helpers build the maps
 * that compile reads: a node with its id, op and optional value, and a link naming the source, the
 * target and the target's input port.
 */
package org.com.bunkercore.calculation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.com.bunkercore.screen.node.GraphNode;
import org.com.bunkercore.screen.node.ItemNode;
import org.com.bunkercore.screen.node.MathNode;
import org.com.bunkercore.screen.node.NodeGraph;
import org.com.bunkercore.screen.node.NumberNode;
import org.com.bunkercore.screen.node.TextNode;
import org.junit.jupiter.api.Test;

/** A node graph in the saved map form compiles and evaluates; bad graphs are refused. */
class CalculationGraphTest {
    static Map<String, Object> node(String id, String op, Object value) {
        // Map.of refuses null values, so a node without a value leaves the key out instead of
        // storing null.
        return value == null ? Map.of("id", id, "op", op) : Map.of("id", id, "op", op, "value", value);
    }

    static Map<String, Object> link(String from, String to, String port) {
        return Map.of("from", from, "to", to, "port", port);
    }

    static Map<String, Object> graph(List<?> nodes, List<?> links) {
        // The version is fixed at 1 here; the first refused case below is a map without the
        // version key.
        return Map.of("version", 1, "nodes", nodes, "connections", links);
    }

    /** health = day > 5 ? clamp(day * 2, 0, 15) : 1 */
    static Map<String, Object> healthGraph() {
        // The constants come both as strings and as a bare integer, and the variable name carries
        // spaces and capitals, so compile must take both value forms and normalise the name.
        return graph(List.of(node("day", "variable", " Day "), node("two", "constant", "2"), node("five", "constant", 5),
                        node("zero", "constant", "0"), node("cap", "constant", "15"), node("one", "constant", "1"),
                        node("mul", "multiply", null), node("clamp", "clamp", null), node("gt", "greater", null),
                        node("sel", "select", null), node("out", "result", null)),
                List.of(link("day", "mul", "a"), link("two", "mul", "b"), link("mul", "clamp", "a"), link("zero", "clamp", "b"),
                        link("cap", "clamp", "c"), link("day", "gt", "a"), link("five", "gt", "b"), link("gt", "sel", "a"),
                        link("clamp", "sel", "b"), link("one", "sel", "c"), link("sel", "out", "a")));
    }

    @Test
    void compiledGraphEvaluatesWithTheVariablesGiven() {
        CalculationGraph g = CalculationGraph.compile(healthGraph());
        List<String> asked = new ArrayList<>();
        // With day 3 the comparison 3 > 5 is false, so the select takes its c input, the constant
        // 1. The lookup is asked for day only once, although day feeds both mul and gt.
        assertEquals(1.0, g.evaluate(v -> { asked.add(v); return 3; }));
        assertEquals(List.of("day"), asked, "names are trimmed and lower-cased");
        // Day 6: 6 > 5, so select takes the clamp of 6 * 2 = 12 within 0..15, which is 12; day 40
        // gives 80, clamped to 15.
        assertEquals(12.0, g.evaluate(v -> 6));
        assertEquals(15.0, g.evaluate(v -> 40));
    }

    @Test
    void malformedGraphsAndNonFiniteResultsAreRefused() {
        Map<String, Object> r = node("r", "result", null), x = node("x", "variable", "x");
        // The cases include a map without a version, a duplicated id, a second result node, an
        // unknown op, a link into port b of the result, the same link twice, a link leaving the
        // result, a two-node cycle, a NaN constant and a variable named 9lives.
        List<Map<String, Object>> bad = List.of(
                Map.of("nodes", List.of(r), "connections", List.of()),
                graph(List.of(x), List.of()),
                graph(List.of(x, r, node("r", "add", null)), List.of()),
                graph(List.of(x, r, node("r2", "result", null)), List.of()),
                graph(List.of(x, r, node("q", "sqrt", null)), List.of()),
                graph(List.of(x, r), List.of(link("x", "r", "b"))),
                graph(List.of(x, r), List.of(link("x", "r", "a"), link("x", "r", "a"))),
                graph(List.of(x, r, node("y", "variable", "y")), List.of(link("r", "y", "a"))),
                graph(List.of(r), List.of()),
                graph(List.of(x, r, node("s", "add", null)), List.of(link("x", "r", "a"), link("x", "s", "a"))),
                graph(List.of(node("a", "add", null), node("b", "add", null), x, r), List.of(link("a", "b", "a"), link("b", "a", "a"),
                        link("x", "a", "b"), link("x", "b", "b"), link("a", "r", "a"))),
                graph(List.of(node("c", "constant", "NaN"), r), List.of(link("c", "r", "a"))),
                graph(List.of(node("v", "variable", "9lives"), r), List.of(link("v", "r", "a"))));
        for (Map<String, Object> g : bad) assertThrows(IllegalArgumentException.class, () -> CalculationGraph.compile(g), g.toString());
        // A bare list given instead of a map is refused with the same exception type.
        assertThrows(IllegalArgumentException.class, () -> CalculationGraph.compile(List.of()));

        // The division by zero feeds nothing on the result's path, because the result reads x
        // directly.
        CalculationGraph div = CalculationGraph.compile(graph(List.of(x, node("z", "constant", "0"), node("d", "divide", null), r),
                List.of(link("x", "d", "a"), link("z", "d", "b"), link("x", "r", "a"))));
        assertThrows(IllegalArgumentException.class, () -> div.evaluate(v -> 1), "an unused non-finite step still fails");
    }

    @Test
    void aNodeEditorGraphWiredInALoopGeneratesCodeThatStopsAtTheStoredValue() {
        NodeGraph graph = new NodeGraph();
        graph.addNode(new MathNode("a", 0, 0));
        graph.addNode(new MathNode("b", 0, 0));
        // a's result feeds b's input a, and b's result feeds a's input a, which closes the loop.
        graph.addConnection("a", "result", "b", "a");
        graph.addConnection("b", "result", "a", "a");
        // the loop is followed once round; a link back into a node still being expanded reads the stored input value
        assertEquals("// === Auto Generated Node Code ===\n" + "(((1.0 * 1.0) * 1.0) * 1.0)\n".repeat(2), graph.compileToCode());
    }

    @Test
    void theThirdModeOptionOfADataNodeIsKeptAndGeneratesItsOwnCall() {
        Map<GraphNode, String> calls = Map.of(new ItemNode("i", 0, 0), "removeItem(", new TextNode("t", 0, 0), "broadcastMessage(",
                new NumberNode("n", 0, 0), "addValue(");
        calls.forEach((node, call) -> {
            // Option 1 is set and then option 2, so the check is that the last choice, index 2, is
            // the one kept.
            node.setModeOption(1);
            node.setModeOption(2);
            assertEquals(2, node.getModeOptionIndex());
            // The node's title follows the text of the chosen option.
            assertEquals(node.getModeOptions().get(2), node.getTitle().getString());
            // Each node generates against a fresh, empty graph; the second call only builds the
            // failure message.
            assertTrue(node.generateCode(new NodeGraph()).startsWith(call), node.generateCode(new NodeGraph()));
        });
    }
}
