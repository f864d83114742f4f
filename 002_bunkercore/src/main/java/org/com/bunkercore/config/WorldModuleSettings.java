/*
 * Keeps two per-world switches, cities and packer, in static volatile fields backed by a
 * properties file in a save directory. read resets both to true and then overrides them from the
 * file if it exists. write only stores the given values to the file, so a later read is needed for
 * them to take effect.
 */
package org.com.bunkercore.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class WorldModuleSettings {
    public static final String FILE = "bunkercore-modules.properties";
    private static volatile boolean cities = true;
    private static volatile boolean packer = true;

    public static boolean citiesEnabled() {
        return cities;
    }

    public static boolean packerEnabled() {
        return packer;
    }

    public static void reset() {
        cities = true;
        packer = true;
    }

    public static void read(Path saveDirectory) {
        reset();
        Path configFile = saveDirectory.resolve(FILE);
        if (!Files.exists(configFile)) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream stream = Files.newInputStream(configFile)) {
            properties.load(stream);
            // A missing key falls back to true, and any value other than a case-insensitive "true"
            // turns the switch off.
            cities = Boolean.parseBoolean(properties.getProperty("cities", "true"));
            packer = Boolean.parseBoolean(properties.getProperty("packer", "true"));
        } catch (IOException exception) {
            // reset ran first and parseBoolean does not throw, so when loading fails both switches
            // stay true as the exception propagates.
            throw new IllegalStateException("Cannot read world module switches", exception);
        }
    }

    public static void write(Path saveDirectory, boolean cities, boolean packer) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("cities", String.valueOf(cities));
        properties.setProperty("packer", String.valueOf(packer));
        try (OutputStream stream = Files.newOutputStream(saveDirectory.resolve(FILE))) {
            properties.store(stream, "BunkerCore world module switches");
        }
    }
}
