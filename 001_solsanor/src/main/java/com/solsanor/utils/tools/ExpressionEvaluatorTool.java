/*
 * Recursive-descent evaluator: evaluate makes a fresh Parser over the text, and each grammar level
 * calls the next tighter one. expression handles + and -, term handles * / %, unary handles signs,
 * power handles ^, and primary handles numbers, names and parentheses. Variables belong to each
 * instance and are read while parsing, while FUNCTIONS and CONSTANTS are shared by all instances.
 * Nothing is compiled or cached, so every evaluate rescans the string.
 */
package com.solsanor.utils.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * Evaluates arithmetic formulas over named variables.
 *
 * <p>Supports numbers (2, 0.5, .5, 1e3), variables, the constants pi and e, + - * / %, ^ for
 * power (right-associative, so 2^3^2 is 2^9), unary signs, parentheses and the functions abs, min,
 * max, pow, sqrt, floor, ceil, round, log, log10, exp and clamp(value, low, high). min and max take
 * one or more arguments. Unknown names and malformed input throw IllegalArgumentException.
 */
public class ExpressionEvaluatorTool {
    /**
     * minArgs and maxArgs bound the argument count checked in name() before body runs. body gets
     * the arguments as an array in call order.
     */
    private record Function(int minArgs, int maxArgs, ToDoubleFunction<double[]> body) {}

    private static final Map<String, Function> FUNCTIONS = new HashMap<>();
    private static final Map<String, Double> CONSTANTS = Map.of("pi", Math.PI, "e", Math.E);

    static {
        FUNCTIONS.put("abs", new Function(1, 1, a -> Math.abs(a[0])));
        FUNCTIONS.put("min", new Function(1, Integer.MAX_VALUE, a -> {
            double result = a[0];
            // a[0] is compared with itself first, which leaves it unchanged; min(4, 1, 3) ends at
            // 1.
            for (double v : a) result = Math.min(result, v);
            return result;
        }));
        FUNCTIONS.put("max", new Function(1, Integer.MAX_VALUE, a -> {
            double result = a[0];
            for (double v : a) result = Math.max(result, v);
            return result;
        }));
        FUNCTIONS.put("pow", new Function(2, 2, a -> Math.pow(a[0], a[1])));
        FUNCTIONS.put("sqrt", new Function(1, 1, a -> Math.sqrt(a[0])));
        FUNCTIONS.put("floor", new Function(1, 1, a -> Math.floor(a[0])));
        FUNCTIONS.put("ceil", new Function(1, 1, a -> Math.ceil(a[0])));
        // Math.round gives a long, widened back to double: round(2.5) is 3 and round(-2.5) is -2.
        FUNCTIONS.put("round", new Function(1, 1, a -> Math.round(a[0])));
        FUNCTIONS.put("log", new Function(1, 1, a -> Math.log(a[0])));
        FUNCTIONS.put("log10", new Function(1, 1, a -> Math.log10(a[0])));
        FUNCTIONS.put("exp", new Function(1, 1, a -> Math.exp(a[0])));
        // Same order as the calculation graph's clamp node: value, lower bound, upper bound.
        FUNCTIONS.put("clamp", new Function(3, 3, a -> Math.max(a[1], Math.min(a[2], a[0]))));
    }

    private final Map<String, Double> variables = new HashMap<>();

    /** Names are case-sensitive; a later call replaces the earlier value. */
    public void setVariable(String name, double value) {
        variables.put(name, value);
    }

    /** The variable's value as a Double, or null when it was never set. */
    public Object getVariable(String name) {
        return variables.get(name);
    }

    /** True for a set variable, a constant or a function name. */
    public boolean containsKey(String name) {
        return variables.containsKey(name) || CONSTANTS.containsKey(name) || FUNCTIONS.containsKey(name);
    }

    public double evaluate(String expression) {
        if (expression == null) throw new IllegalArgumentException("表达式不能为空");
        Parser parser = new Parser(expression);
        double result = parser.expression();
        parser.skipSpaces();
        // Any text left after a complete expression ends up here, such as the e in "2e" or the )
        // in "1)". Trailing whitespace alone is allowed.
        if (parser.pos < expression.length()) {
            throw new IllegalArgumentException("无法解析的字符 '" + expression.charAt(parser.pos) + "' 位置 " + parser.pos);
        }
        return result;
    }

    /**
     * Not static, so name() reads the outer instance's variables directly. pos is the only parse
     * state and only moves forward, except where number() backs up over an incomplete exponent.
     */
    private final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        boolean eat(char c) {
            // Spaces are skipped before every operator and bracket, so "2 * ( x + 1 )" parses, but
            // a space inside a number or name splits it.
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        double expression() {
            double value = term();
            while (true) {
                // Left-associative: 10 - 4 - 3 is (10 - 4) - 3 = 3.
                if (eat('+')) value += term();
                else if (eat('-')) value -= term();
                else return value;
            }
        }

        double term() {
            double value = unary();
            while (true) {
                // / and % follow Java double rules. 1 / 0 gives Infinity instead of an error, and
                // -7 % 3 is -1, taking the dividend's sign.
                if (eat('*')) value *= unary();
                else if (eat('/')) value /= unary();
                else if (eat('%')) value %= unary();
                else return value;
            }
        }

        /** A sign binds looser than ^, so -2^2 is -4. */
        double unary() {
            if (eat('-')) return -unary();
            if (eat('+')) return unary();
            return power();
        }

        double power() {
            double base = primary();
            // The exponent goes through unary, which allows a signed exponent such as 2^-1 = 0.5
            // and makes chains nest to the right.
            if (eat('^')) return Math.pow(base, unary());
            return base;
        }

        double primary() {
            skipSpaces();
            // Empty input, or input ending after an operator such as "3 +", stops here.
            if (pos >= text.length()) throw new IllegalArgumentException("表达式意外结束");
            char c = text.charAt(pos);
            if (eat('(')) {
                double value = expression();
                if (!eat(')')) throw new IllegalArgumentException("缺少右括号，位置 " + pos);
                return value;
            }
            // A leading '.' starts a number, so ".5" works, while a lone "." reaches parseDouble
            // and fails there.
            if (Character.isDigit(c) || c == '.') return number();
            if (Character.isLetter(c) || c == '_') return name();
            throw new IllegalArgumentException("无法解析的字符 '" + c + "' 位置 " + pos);
        }

        double number() {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            // An exponent is only taken when digits follow it, so "2e" leaves the e to be read as
            // a name and fail there.
            if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
                int mark = pos++;
                if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) pos++;
                if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
                } else {
                    pos = mark;
                }
            }
            // Digits and dots are taken greedily, so "1.2.3" becomes one literal and is rejected
            // by parseDouble.
            String literal = text.substring(start, pos);
            try {
                return Double.parseDouble(literal);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("无效数字: " + literal);
            }
        }

        double name() {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
            String name = text.substring(start, pos);
            // A name followed by '(' (with spaces allowed in between) is always a function call,
            // so a variable named max can still be read as plain max.
            if (eat('(')) {
                Function function = FUNCTIONS.get(name);
                if (function == null) throw new IllegalArgumentException("未知函数: " + name);
                List<Double> args = new ArrayList<>();
                // An empty list such as max() reaches the count check with zero arguments and is
                // rejected.
                if (!eat(')')) {
                    do {
                        args.add(expression());
                    } while (eat(','));
                    if (!eat(')')) throw new IllegalArgumentException("函数 " + name + " 缺少右括号");
                }
                if (args.size() < function.minArgs() || args.size() > function.maxArgs()) {
                    throw new IllegalArgumentException("函数 " + name + " 参数数量错误: " + args.size());
                }
                double[] values = new double[args.size()];
                for (int i = 0; i < values.length; i++) values[i] = args.get(i);
                return function.body().applyAsDouble(values);
            }
            // Variables are looked up before constants, so setVariable("pi", 3) makes pi read as
            // 3.
            Double value = variables.get(name);
            if (value == null) value = CONSTANTS.get(name);
            if (value == null) throw new IllegalArgumentException("未知变量: " + name);
            return value;
        }
    }
}
