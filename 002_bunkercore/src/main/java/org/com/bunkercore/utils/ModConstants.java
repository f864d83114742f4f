package org.com.bunkercore.utils;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;

import org.com.bunkercore.config.AutoConfigRegister;
import org.com.bunkercore.config.BunkerCoreConfig;
import org.com.bunkercore.worldgen.logging.CityLog;
import org.slf4j.Logger;

/**
 * Holds the mod id, log routing and the shared config accessor.
 */
public class ModConstants {
    public static final String MODID = "bunkercore";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The config is looked up once, when this class is first used, and Lib() returns that same
     * instance from then on.
     */
    private static final BunkerCoreConfig Lib = AutoConfigRegister.getConfig(BunkerCoreConfig.class);

    /** Logs at info level unless {@link CityLog} handles the line. */
    public static void info(String message, Object... args) {
        // CityLog sees the line first. If it returns true, the normal logger is skipped, so a line
        // is not written twice.
        if (CityLog.legacy("INFO", message, args)) {
            return;
        }
        LOGGER.info(message, args);
    }

    /** Logs at error level unless {@link CityLog} handles the line. */
    public static void error(String message, Object... args) {
        if (CityLog.legacy("ERROR", message, args)) {
            return;
        }
        LOGGER.error(message, args);
    }

    /** Logs at warn level unless {@link CityLog} handles the line. */
    public static void warn(String message, Object... args) {
        if (CityLog.legacy("WARN", message, args)) {
            return;
        }
        LOGGER.warn(message, args);
    }

    /** Logs at debug level unless {@link CityLog} handles the line. */
    public static void debug(String message, Object... args) {
        if (CityLog.legacy("DEBUG", message, args)) {
            return;
        }
        LOGGER.debug(message, args);
    }


    /**
     * A path with characters that ResourceLocation does not allow makes the constructor throw.
     */
    public static ResourceLocation getResourceLocation(String path) {
        return new ResourceLocation(MODID, path);
    }
    /**
     * The location is parsed as "namespace:path". Without a colon, the minecraft namespace is
     * used.
     */
    public static ResourceLocation getoldResourceLocation(String location) {
        return new ResourceLocation(location);
    }
    public static ResourceLocation getResourceLocation(String mod, String location) {
        return new ResourceLocation(mod, location);
    }

    public static BunkerCoreConfig Lib() {
        return Lib;
    }

}
