/*
 * Checks a freshly started host: both mods loaded and registered content, the day query replies
 * with a number, and a command missing an argument gets the parser's "<--[HERE]" marker. Each test
 * only reads state from the shared host.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    @Test
    void bothModsAreConstructedWithTheirContent() {
        assertTrue(host.isLoaded("bunkercore"), host.notes().toString());
        assertTrue(host.isLoaded("solsanor"), host.notes().toString());
        assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("solsanor", "copper_sword")));
        assertNotNull(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("solsanor", "override_mirage_zombie")));
    }

    @Test
    void dayQueryAnswersWithTheDay() {
        List<String> told = host.command("/solsanor daysystem query");
        assertFalse(told.isEmpty());
        // Any line containing a digit passes, since the exact wording of the reply is not checked.
        assertTrue(told.stream().anyMatch(s -> s.matches("(?s).*\\d.*")), told.toString());
    }

    @Test
    void missingArgumentIsASyntaxError() {
        List<String> told = host.command("/money set");
        // The marker shows that the command parser rejected "/money set" for its missing argument
        // before any handler ran.
        assertTrue(told.stream().anyMatch(s -> s.contains("<--[HERE]")), told.toString());
    }
}
