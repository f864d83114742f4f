// Stand-in for Minecraft's TranslatableContents (host engine, not rebuilt): a translation key with arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Text is the key's translation from the current Language (the key itself when missing), with %s / %1$s filled from the arguments. */
public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    public String resolve() {
        String template = Language.m_128107_().m_6834_(key);
        Matcher m = FORMAT.matcher(template);
        StringBuilder sb = new StringBuilder();
        int next = 0, last = 0;
        while (m.find()) {
            sb.append(template, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) { sb.append('%'); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // Arguments that are FormattedText are flattened to plain text, so their style is lost
            // in styled visits; Minecraft keeps each argument's styled parts.
            if (index >= 0 && index < args.length) sb.append(args[index] instanceof FormattedText t ? t.getString() : String.valueOf(args[index]));
            else sb.append(m.group());
        }
        return sb.append(template.substring(last)).toString();
    }

    @Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return consumer.accept(resolve()); }
    @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) { return consumer.accept(style, resolve()); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
