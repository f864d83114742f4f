/*
 * Decides whether a log entry is written, checking three tiers in order. Routine rejection levels
 * are dropped first. Diagnostic categories and failure-like level keywords are kept next. Last,
 * editor entries are kept on success or when the rendered text mentions failure, exception or
 * error.
 */
package org.com.bunkercore.worldgen.logging;

import java.util.Locale;

/** 按类别与动作决定事件是否写入城市日志：丢弃常规拒绝，保留诊断相关条目。 */
public final class CityLogPolicy {
    private CityLogPolicy() {}

    public static boolean keep(String category, String level, String rendered) {
        // A null category or level becomes empty and matches none of the exact checks.
        String c = category == null ? "" : category.toUpperCase(Locale.ROOT);
        String l = level == null ? "" : level.toUpperCase(Locale.ROOT);

        // 常规的地形/基础设施拒绝与未选中模板不写入
        if (l.equals("TERRAIN_REJECTED") || l.equals("INFRA_REJECTED")
                || l.startsWith("地形拒绝") || l.equals("未选中模板")) {
            return false;
        }
        // Reached only after the drop list, so "INFRA_REJECTED" is dropped while a level such as
        // "PIPE_REJECTED" is kept through the REJECT test.
        if (c.equals("PERFORMANCE") || c.equals("SERVER") || c.equals("LOGGER")
                || c.equals("PACK") || c.equals("跑图测试")
                || c.equals("TERRAIN") && l.equals("RETAINED")
                || l.equals("WARN") || l.equals("ERROR") || l.equals("FATAL")
                || l.equals("STACK") || l.equals("CAUSE")
                || l.contains("FAIL") || l.contains("CONFLICT") || l.contains("REJECT")
                || l.contains("UNKNOWN") || l.contains("MISSING") || l.contains("TIMEOUT")
                || l.contains("TOO_SMALL") || l.contains("失败") || l.contains("异常")
                || l.contains("错误") || l.contains("装配为空") || l.contains("未选中模板")) {
            return true;
        }
        // && binds tighter than ||, so this keeps category EDITOR with level SUCCESS, or any
        // category containing EDITOR whose non-null rendered text has one of the three words.
        return c.equals("EDITOR") && l.equals("SUCCESS")
                || c.contains("EDITOR") && rendered != null
                && (rendered.contains("失败") || rendered.contains("异常") || rendered.contains("错误"));
    }
}
