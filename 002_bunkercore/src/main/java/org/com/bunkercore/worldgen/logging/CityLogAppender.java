/*
 * Log4j appender that copies output from the city-generation loggers into CityLog as DIAGNOSTIC
 * events. install registers it once per JVM and attaches it to three dedicated logger configs at
 * level ALL with additivity off, so their output goes to this appender instead of the root
 * logger's appenders. Any thrown exception is also passed to CityLog.error.
 */
package org.com.bunkercore.worldgen.logging;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

public final class CityLogAppender extends AbstractAppender {
    private static final AtomicBoolean INSTALLED = new AtomicBoolean();
    private CityLogAppender() { super("BunkercoreCityLog", null, null, true, Property.EMPTY_ARRAY); }

    public static void install() {
        // compareAndSet makes repeated or concurrent calls install only once.
        if (!INSTALLED.compareAndSet(false, true)) return;
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        CityLogAppender appender = new CityLogAppender();
        appender.start();
        Configuration configuration = context.getConfiguration();
        configuration.addAppender(appender);
        // Clears any same-named appender from the root logger so events are not handled twice
        // through it.
        configuration.getRootLogger().removeAppender(appender.getName());
        for (String name : List.of("org.com.bunkercore.worldgen", "bunkercore/placeholder", "BunkerCore-CityGen")) {
            LoggerConfig config = new LoggerConfig(name, Level.ALL, false);
            config.addAppender(appender, Level.ALL, null);
            configuration.addLogger(name, config);
        }
        // Applies the new logger configs to loggers that already exist.
        context.updateLoggers();
    }

    @Override public void append(LogEvent event) {
        String name = event.getLoggerName();
        // Accepts loggers below the worldgen package plus the two exact names; events from other
        // loggers are ignored.
        if (name == null || (!name.startsWith("org.com.bunkercore.worldgen.")
                && !name.equals("bunkercore/placeholder") && !name.equals("BunkerCore-CityGen"))) return;
        // The level name becomes the state, and the message is formatted only when the policy
        // would keep it.
        CityLog.event("DIAGNOSTIC", event.getLevel().name(), name,
                CityLogPolicy.keep("DIAGNOSTIC", event.getLevel().name(), "")
                        ? event.getMessage().getFormattedMessage() : "");
        if (event.getThrown() != null) CityLog.error("DIAGNOSTIC", name, event.getThrown());
    }
}
