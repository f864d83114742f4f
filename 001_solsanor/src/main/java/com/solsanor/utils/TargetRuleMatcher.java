/*
 * Checks whether a target entity satisfies the configured Target rules for an attacker's type.
 * rulesFor selects the entries whose mobId equals the attacker's type string, or an alias. compile
 * turns each entry's text rule or picker value into a Rule predicate and keeps it in a shared
 * access-ordered cache. matches accepts a target when any of those rules does. Regex rules are
 * bounded by input length and by a per-call budget of character reads.
 */
package com.solsanor.utils;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.config.ConfigData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Zombie;

public final class TargetRuleMatcher {
    public static final int MAX_RULE_LENGTH = 256;
    private static final int MAX_INPUT_LENGTH = 256;
    private static final int MAX_CACHED_RULES = 256;

    /**
     * Shared across threads; every read and write happens inside synchronized (CACHE) in compile.
     */
    private static final Map<String, Rule> CACHE = new LinkedHashMap<>(32, 0.75F, true);

    /**
     * Returned for missing, blank, overlong, invalid or unsupported rules.
     */
    private static final Rule NEVER = target -> false;

    @FunctionalInterface
    public interface Rule {
        boolean matches(LivingEntity target);
    }

    public static Collection<CommonBuild.TargetSelect> configuredEntries() {
        return ConfigData.commonConfigData == null || ConfigData.commonConfigData.Target == null
                ? List.of()
                : ConfigData.commonConfigData.Target.values();
    }

    public static boolean matchesConfigured(LivingEntity attacker, LivingEntity target) {
        return matches(rulesFor(attacker, configuredEntries()), target);
    }

    /// Returns the rules used by a target attacker.
    ///
    /// A zombie without entries of its own falls back to the
    /// `minecraft:zombie` target rules.
    public static List<Rule> rulesFor(LivingEntity attacker, Collection<CommonBuild.TargetSelect> entries) {
        String type = BuiltInRegistries.f_256780_.m_7981_(attacker.m_6095_()).toString();
        // A Zombie instance whose own type has no entries falls back to the "minecraft:zombie"
        // entries.
        return attacker instanceof Zombie
                ? rulesForSource(entries, type, "minecraft:zombie")
                : rulesForSource(entries, type);
    }

    public static List<Rule> rulesForSource(Collection<CommonBuild.TargetSelect> entries, String source,
                                            String... aliases) {
        if (entries == null || entries.isEmpty()) return List.of();
        String exactType = normalize(source);
        // Exact-type entries win outright. Aliases are tried in order only when there are none,
        // and the first alias with entries is used, so sources are never mixed.
        String selected = hasSource(entries, exactType) ? exactType : null;

        if (selected == null) {
            for (String alias : aliases) {
                String normalized = normalize(alias);
                if (hasSource(entries, normalized)) {
                    selected = normalized;
                    break;
                }
            }
        }

        if (selected == null) return List.of();

        List<Rule> rules = new ArrayList<>();
        for (CommonBuild.TargetSelect entry : entries) {
            if (entry != null && selected.equals(normalize(entry.mobId))) rules.add(compile(entry));
        }

        return List.copyOf(rules);
    }

    private static boolean hasSource(Collection<CommonBuild.TargetSelect> entries, String source) {
        for (CommonBuild.TargetSelect entry : entries) {
            if (entry != null && source.equals(normalize(entry.mobId))) return true;
        }

        return false;
    }

    public static boolean matches(List<Rule> rules, LivingEntity target) {
        // An empty rule list, as returned when no source matches, rejects every target.
        if (target == null) return false;

        for (Rule rule : rules) {
            if (rule.matches(target)) return true;
        }

        return false;
    }

    public static Rule compile(CommonBuild.TargetSelect entry) {
        if (entry == null) return NEVER;

        boolean text = entry.targetRule != null && !entry.targetRule.isBlank();
        // A non-blank targetRule takes precedence over the Target picker value.
        String expression = text ? entry.targetRule : entry.Target;
        // The 256 cap is checked before trimming, so surrounding spaces count toward it.
        if (expression == null || expression.isBlank() || expression.length() > MAX_RULE_LENGTH) return NEVER;

        String value = expression.trim();
        // The prefix keeps the two forms apart because a bare word parses differently for each
        // (see the end of parse).
        String key = (text ? "text:" : "picker:") + value;
        synchronized (CACHE) {
            Rule cached = CACHE.get(key);
            if (cached != null) return cached;

            Rule compiled = parse(value, text);
            CACHE.put(key, compiled);
            // Evicts the least recently used entry; one removal suffices because one entry was
            // just added.
            if (CACHE.size() > MAX_CACHED_RULES) CACHE.remove(CACHE.keySet().iterator().next());
            return compiled;
        }
    }

    private static Rule parse(String expression, boolean text) {
        // Prefixes are tested on a trimmed lower-case copy. The regex body comes from the original
        // so escapes such as \D are not turned into \d; the case-insensitive flags ignore case
        // anyway.
        String lower = normalize(expression);
        if (lower.startsWith("regex:")) {
            // A bare "regex:" matches nothing instead of compiling an empty pattern that would
            // match everything.
            if (expression.length() == 6) return NEVER;

            try {
                Pattern pattern = Pattern.compile(expression.substring(6),
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                // find() is used, so a partial match in id(target) or in either of the other two
                // strings is enough.
                return target -> regex(pattern, id(target))
                        || regex(pattern, target.m_7755_().getString())
                        || regex(pattern, target.m_6095_().m_20676_().getString());
            } catch (PatternSyntaxException invalid) {
                return NEVER;
            }
        }

        if (lower.startsWith("name:")) {
            // "name:Zom" becomes "zom" and accepts any target whose strings contain "zom" in any
            // case.
            String name = lower.substring(5).trim();
            return name.isEmpty() ? NEVER : target -> nameContains(target.m_7755_().getString(), name)
                    || nameContains(target.m_6095_().m_20676_().getString(), name);
        }

        if (lower.startsWith("type:")) {
            String kind = lower.substring(5).trim();
            if (kind.equals("animal")) return target -> target instanceof Animal;
            return NEVER;
        }

        if (lower.startsWith("mod:") || lower.startsWith("modid:")) {
            // Keeps what follows the first colon: "modid:create" gives "create", while "mod:"
            // gives an empty namespace that namespace rejects.
            String namespace = lower.substring(lower.indexOf(':') + 1);
            return namespace(namespace);
        }

        // "minecraft:" selects every entity type in that namespace.
        if (lower.endsWith(":")) return namespace(lower.substring(0, lower.length() - 1));

        if (lower.indexOf(':') >= 0) {
            // Any other value with a colon is compared as an exact id; a null result matches
            // nothing.
            ResourceLocation exact = ResourceLocation.m_135820_(lower);
            return exact == null
                    ? NEVER
                    : target -> BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()).equals(exact);
        }

        // A bare "minecraft" in a text rule means the namespace, while a picker value "zomb"
        // matches any id containing "zomb".
        if (text) return namespace(lower);

        return target -> id(target).contains(lower);
    }

    private static Rule namespace(String namespace) {
        // Only lower-case letters, digits, "_", "." and "-" are accepted; anything else matches
        // nothing.
        if (namespace.isEmpty() || !namespace.matches("[a-z0-9_.-]+")) return NEVER;

        return target -> BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()).m_135827_().equals(namespace);
    }

    private static String id(LivingEntity target) {
        return BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()).toString();
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean nameContains(String value, String part) {
        // Strings longer than 256 characters never match.
        return value.length() <= MAX_INPUT_LENGTH && value.toLowerCase(Locale.ROOT).contains(part);
    }

    private static boolean regex(Pattern pattern, String value) {
        if (value.length() > MAX_INPUT_LENGTH) return false;

        try {
            // Each call gets a fresh budget of 16,384 reads, which is 64 full passes over a
            // 256-character input, so heavy backtracking ends as "no match".
            return pattern.matcher(new LimitedInput(value, new int[]{REGEX_READ_BUDGET})).find();
        } catch (RegexBudgetExceeded ignored) {
            return false;
        }
    }

    private static final int REGEX_READ_BUDGET = 16_384;

    /**
     * Every charAt draws from the shared int[], and subSequence passes that array on, so slices
     * spend the same budget; length costs nothing.
     */
    private record LimitedInput(String value, int[] reads) implements CharSequence {
        @Override
        public int length() {
            return value.length();
        }

        @Override
        public char charAt(int index) {
            if (--reads[0] < 0) throw RegexBudgetExceeded.INSTANCE;
            return value.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new LimitedInput(value.substring(start, end), reads);
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private static final class RegexBudgetExceeded extends RuntimeException {
        private static final RegexBudgetExceeded INSTANCE = new RegexBudgetExceeded();

        private RegexBudgetExceeded() {
            // No message, cause, suppression or writable stack trace, so throwing the single
            // shared instance is cheap and carries no stale trace.
            super(null, null, false, false);
        }
    }

    private TargetRuleMatcher() {}
}
