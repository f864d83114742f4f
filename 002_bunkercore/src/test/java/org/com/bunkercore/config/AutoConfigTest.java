/*
 * Starts the mod in a temporary run folder: the main classes are scanned, a loading context is set
 * and BunkerCore is constructed. The tests then check the config files kept under
 * config/bunkercore. They cover written defaults, reloading after an outside edit, a save that is
 * not counted as a change, backing up a file that does not parse, and keeping a file with wrong
 * types. Both tests share the directory and the loaded instances.
 */
package org.com.bunkercore.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import org.com.bunkercore.BunkerCore;
import org.com.bunkercore.exaple.TestConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's start loads every @AutoConfig class from JSON5 files, saves, reloads on change, backs up a corrupt file. */
class AutoConfigTest {
    @TempDir static Path run;
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        FMLPaths.setRunFolder(run);
        // Scanning the location of the main classes fills the mod's scan result, which is how
        // startup finds the @AutoConfig classes.
        ModList.get().getModFileById("bunkercore").getFile().getScanResult()
                .scan(Path.of(BunkerCoreConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext("bunkercore"));
        // Constructing the mod loads and writes every config before any test runs.
        new BunkerCore();
        dir = run.resolve("config/bunkercore");
    }

    @Test
    void startWritesDefaultsAndReloadsAnEditedFile() throws Exception {
        BunkerCoreConfig cfg = AutoConfigRegister.getConfig(BunkerCoreConfig.class);
        assertEquals(50f, cfg.intRange.min);
        assertEquals(Float.MAX_VALUE, cfg.intRange.max);
        // ModConstants.Lib() must return the very instance that AutoConfigRegister loaded.
        assertSame(cfg, org.com.bunkercore.utils.ModConstants.Lib(), "loaded before anything reads ModConstants");
        assertEquals(20, AutoConfigRegister.getConfig(TestConfig.class).intRange.min);
        String text = Files.readString(dir.resolve("bunkercore.json5"));
        assertTrue(text.contains("\"cityGenerationDefault\": false"), text);
        assertTrue(text.contains("玩家默认持有的经济"), text);
        assertFalse(AutoConfigRegister.hasAnyConfigChanged());

        // The edit uses JSON5 syntax, an unquoted key and a trailing comment, which the reader
        // must accept. Changing the file content marks the config as changed.
        Files.writeString(dir.resolve("bunkercore.json5"), text.replace("\"cityGenerationDefault\": false", "cityGenerationDefault: true, // edited"));
        assertTrue(AutoConfigRegister.isConfigChanged(BunkerCoreConfig.class));
        AutoConfigRegister.reloadAllIfChanged();
        BunkerCoreConfig reloaded = AutoConfigRegister.getConfig(BunkerCoreConfig.class);
        // Reload builds a new instance instead of updating the old one, and it clears the changed
        // flag.
        assertNotSame(cfg, reloaded);
        assertTrue(reloaded.cityGenerationDefault);
        assertEquals(50f, reloaded.intRange.min);
        assertFalse(AutoConfigRegister.isConfigChanged(BunkerCoreConfig.class));

        // A save made through ConfigManager is recorded, so hasConfigChanged stays false, and
        // loading reads back 75.
        reloaded.intRange.min = 75f;
        ConfigManager.saveConfig(reloaded);
        assertFalse(ConfigManager.hasConfigChanged(BunkerCoreConfig.class), "own save is no outside change");
        assertEquals(75f, ConfigManager.loadConfig(BunkerCoreConfig.class).intRange.min);
    }

    @Test
    void corruptFileIsBackedUpAndRewrittenWithDefaults() throws Exception {
        Path file = dir.resolve("test.json5");
        // A doubled comma and a stray bracket make the file unparseable. The load returns the
        // default 50, copies the bad text to test.json5.bak and writes a fresh file.
        Files.writeString(file, "{ \"maxAmmoCount\": 7,, ]");
        TestConfig cfg = ConfigManager.loadConfig(TestConfig.class);
        assertEquals(50, cfg.maxAmmoCount);
        assertEquals("{ \"maxAmmoCount\": 7,, ]", Files.readString(dir.resolve("test.json5.bak")));
        assertEquals(50, ConfigManager.loadConfig(TestConfig.class).maxAmmoCount, "new file is readable");
    }

    @Test
    void wrongTypesKeepTheFileAndTheLoadedInstance() throws Exception {
        Path file = dir.resolve("test.json5");
        TestConfig before = ConfigManager.loadConfig(TestConfig.class);
        // This is valid JSON with a string where an int belongs. loadConfig returns null,
        // reloadIfChanged hands back the given instance, the file is left as written, and the
        // change flag stays set so a later reload tries again.
        Files.writeString(file, "{ \"maxAmmoCount\": \"lots\" }");
        assertNull(ConfigManager.loadConfig(TestConfig.class));
        assertSame(before, ConfigManager.reloadIfChanged(TestConfig.class, before));
        assertTrue(ConfigManager.hasConfigChanged(TestConfig.class), "a failed reload is retried");
        assertEquals("{ \"maxAmmoCount\": \"lots\" }", Files.readString(file));

        ConfigManager.saveConfig(before);
        // Change detection looks at content, not only the timestamp: a new modified time over
        // identical text is no change.
        Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(12345));
        assertFalse(ConfigManager.hasConfigChanged(TestConfig.class), "touched but same content");
        // A class that is not a config type is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ConfigManager.loadConfig(String.class));
    }
}
