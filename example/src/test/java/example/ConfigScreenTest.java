/*
 * Tests config screens by opening one (by the /bunkerconfig command or a BunkerConfigBuilder),
 * drawing a frame, clicking and typing into its entries, then pressing a labelled button and
 * checking both the TestConfig object and its saved json5 file. One host is started before all
 * tests and stopped after them. That host and the TestConfig instance from AutoConfigRegister are
 * shared, so values left by one test carry into the next. The helpers read widget positions and
 * the entry list through reflection, and those positions are only filled in once render() has run.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import org.com.bunkercore.config.AutoConfigRegister;
import org.com.bunkercore.exaple.TestConfig;
import org.com.bunkercore.screen.BunkerConfigBuilder;
import org.com.bunkercore.screen.BunkerConfigScreen;
import org.com.bunkercore.screen.container.ConfigOptionPagedContainer;
import org.com.bunkercore.screen.entry.BooleanEntry;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.entry.StringEntry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Config screens built in code, changed with the mouse and keyboard, saved to their @AutoConfig object. */
class ConfigScreenTest {
    @TempDir
    static Path runDir;
    /**
     * Shared by every test; stays null if start failed, which is why stop() checks it.
     */
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    /**
     * The screen open on the host's client; null once a save or cancel has closed it.
     */
    static Screen screen() { return host.minecraft().f_91080_; }

    /** One frame, so the widgets know where they are drawn (as the game renders before any click). */
    static void render() {
        screen().m_88315_(new GuiGraphics(host.minecraft()), 0, 0, 1f);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the name
     * must be declared there. Reflection failures become an AssertionError, so the test fails
     * instead of needing a checked exception.
     */
    static int field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the index-th entry of the first page. It throws ClassCastException when the open
     * screen is not a BunkerConfigScreen.
     */
    static ConfigEntry entry(int index) {
        try {
            Field f = BunkerConfigScreen.class.getDeclaredField("pagedContainer");
            f.setAccessible(true);
            return ((ConfigOptionPagedContainer) f.get(screen())).getPages().get(0).getChildrenEntries().get(index);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks the centre of the first button whose label text matches. For example, a button at x
     * 10 with width 100 is clicked at x 60.
     */
    static void pressButton(String label) {
        for (GuiEventListener child : screen().m_6702_()) {
            if (child instanceof AbstractButton b && b.m_6035_().getString().equals(label)) {
                screen().m_6375_(b.m_252754_() + b.m_5711_() / 2.0, b.m_252907_() + b.m_93694_() / 2.0, 0);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Reads the file the save writes, bunkercore/test.json5 under the FML config directory.
     */
    static String savedFile() throws Exception {
        return Files.readString(FMLPaths.CONFIGDIR.get().resolve("bunkercore").resolve("test.json5"));
    }

    @Test
    void bunkerconfigSwitchClickIsSavedToTestConfigAndItsFile() throws Exception {
        TestConfig config = AutoConfigRegister.getConfig(TestConfig.class);
        // Taken first so the test holds whatever value earlier tests or the file left behind.
        boolean before = config.enablePhysics;
        host.command("/bunkerconfig");
        // The command's screen is checked only after one tick.
        host.tick(1);
        assertTrue(screen() instanceof BunkerConfigScreen, String.valueOf(host.screen()));
        render();
        // the third switch (FLAT_CHECKBOX, enablePhysics); the first one's field is also bound by a switch in group 6,
        // whose save comes later and writes its own value back
        BooleanEntry toggle = (BooleanEntry) entry(2);
        // These cached bounds are set by the render() above; without it the click would miss.
        int x = field(toggle, "cachedWidgetX"), y = field(toggle, "cachedWidgetY");
        screen().m_6375_(x + field(toggle, "cachedWidgetWidth") / 2.0, y + field(toggle, "cachedWidgetHeight") / 2.0, 0);
        assertEquals(before, config.enablePhysics, "a click alone must not write the config");
        pressButton("保存并应用");
        assertEquals(!before, config.enablePhysics);
        // The key may be quoted or bare, with any spacing around the colon; (?s) lets .* run
        // across line breaks.
        assertTrue(savedFile().matches("(?s).*\"?enablePhysics\"?\\s*:\\s*" + !before + ".*"), savedFile());
        assertNull(screen());
    }

    @Test
    void bunkerconfigSaveKeepsTheDemoEquipment() {
        TestConfig config = AutoConfigRegister.getConfig(TestConfig.class);
        String sword = BuiltInRegistries.f_257033_.m_7981_(Items.f_42383_).toString();
        // Set straight on the object before the screen opens, so the save must write the same map
        // back instead of dropping or changing it.
        config.entityEquipmentIds = new LinkedHashMap<>(Map.of("MAINHAND", sword));
        host.command("/bunkerconfig");
        host.tick(1);
        render();
        pressButton("保存并应用");
        assertEquals(Map.of("MAINHAND", sword), config.entityEquipmentIds);
        assertEquals(Items.f_42383_, config.getEntityEquipment().get(EquipmentSlot.MAINHAND));
    }

    @Test
    void typedTextIsSavedBySaveAndDroppedByCancel() throws Exception {
        TestConfig config = AutoConfigRegister.getConfig(TestConfig.class);
        String before = config.welcomeMessage;
        // Cancel runs first, so its check compares against the untouched value; only the later
        // save keeps the typed text.
        for (String button : new String[]{"取消", "保存并应用"}) {
            BunkerConfigBuilder builder = BunkerConfigBuilder.create(Component.m_237113_("Test"))
                    .bindConfigObject(config)
                    .addString(Component.m_237113_("Welcome"), () -> config.welcomeMessage, v -> config.welcomeMessage = v);
            host.minecraft().m_91152_(builder.build(null));
            render();
            StringEntry text = (StringEntry) entry(0);
            // Clicks 10 pixels inside the field's right edge at half its height, so the typed
            // characters go to this entry.
            screen().m_6375_(field(text, "cachedLeft") + field(text, "cachedWidth") - 10,
                    field(text, "cachedTop") + field(text, "cachedHeight") / 2.0, 0);
            for (char c : "!?".toCharArray()) screen().m_5534_(c, 0);
            screen().init(host.minecraft(), 700, 400); // the window is resized before the button is pressed
            pressButton(button);
            assertNull(screen());
            if (button.equals("取消")) assertEquals(before, config.welcomeMessage);
        }
        // Only the save pass kept the text, so "!?" is appended exactly once.
        assertEquals(before + "!?", config.welcomeMessage);
        assertTrue(savedFile().contains("!?\""), savedFile()); // non-ASCII text is written escaped
    }
}
