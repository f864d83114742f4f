/*
 * Drives PackerAPI, PackerManager and PackerConfig against a temporary run folder. Three
 * structures with identical entries are declared once; templates are then created, enabled, read
 * back through PackerConfig, exported to a zip and imported from it, corrected by a validator and
 * edited through the generated editor entries. All tests share the singleton API and store and the
 * structures declared here, so each test works on its own structure id, because enabled templates
 * and files outlive a single test.
 */
package org.com.bunkercore.packer;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraftforge.fml.loading.FMLPaths;
import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.PackerTemplate;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Structures declared, templates created, enabled one per structure, read at runtime, exported and imported. */
class PackerTemplateTest {
    @TempDir static Path run;
    static final PackerAPI API = PackerAPI.getInstance();
    static final PackerManager STORE = PackerManager.getInstance();

    @BeforeAll
    static void declare() {
        // The run folder is set before any structure or template call, so the template and
        // exchange folders the tests read resolve inside the temporary folder.
        FMLPaths.setRunFolder(run);
        for (String id : List.of("demo:weapons", "demo:other", "demo:third")) {
            // Each structure has damage (default 10, range 0 to 100) and title (default Sword) in
            // group Base, and loose outside it; getAllEntries below lists them in declaration
            // order across the group boundary.
            API.registerStructure(API.defineStructure("demo", id).name("Weapons")
                    .startGroup("Base").addInt("damage", "Damage", 10, 0, 100).addString("title", "Title", "Sword")
                    .endGroup().addBoolean("loose", "Loose", true).build());
        }
    }

    @Test
    void templatesAreEnabledOnePerStructureReadAndCarriedThroughAZip() throws Exception {
        ConfigStructure s = API.getStructure("demo:weapons");
        assertEquals("demo", s.getModId());
        assertEquals(List.of("damage", "title", "loose"), s.getAllEntries().stream().map(e -> e.getKey()).toList());

        // Both templates share the name Hard Mode: the id is the name lower-cased with the space
        // turned into an underscore, and the clashing second one gets _2.
        PackerTemplate a = API.createTemplate("demo:weapons", "Hard Mode", "Steve");
        PackerTemplate b = API.createTemplate("demo:weapons", "Hard Mode", "Alex");
        assertEquals("hard_mode", a.getId());
        assertEquals("hard_mode_2", b.getId());
        // With no enabled template, the supplied default of -1 comes back.
        assertEquals(-1, PackerConfig.getInt("demo:weapons", "damage", -1), "nothing enabled yet");
        assertFalse(PackerConfig.hasEnabledTemplate("demo:weapons"));

        API.enableTemplate(a);
        // set writes into the enabled template and returns true; on demo:other, with nothing
        // enabled, it returns false.
        assertTrue(PackerConfig.set("demo:weapons", "damage", 42));
        assertEquals(42, PackerConfig.getInt("demo:weapons", "damage", -1));
        // title was never set, so the structure's default, Sword, is what gets read.
        assertEquals("Sword", PackerConfig.forStructure("demo:weapons").getString("title", "?"));

        // Enabling b disables a, as the count of 1 below checks; damage then reads 10 because b
        // still holds the structure default, not a's 42.
        API.enableTemplate(b);
        STORE.invalidateCache();
        assertEquals("hard_mode_2", API.getEnabledTemplate("demo:weapons").getId(), "from disk");
        assertEquals(1, API.loadTemplates("demo:weapons").stream().filter(PackerTemplate::isEnabled).count());
        assertEquals(10, PackerConfig.getInt("demo:weapons", "damage", -1));

        // The exchange folder is looked up by the mod id alone.
        Path zip = STORE.getExchangeDir("demo").resolve("weapons.zip");
        // Export returns the number of templates written to the zip, here both of them.
        assertEquals(2, API.exportTemplates("demo:weapons", zip));
        // deleteTemplate takes either the mod id or the structure id, and returns false when the
        // id is already gone.
        assertTrue(API.deleteTemplate("demo", "hard_mode"), "found by mod id");
        assertTrue(API.deleteTemplate("demo:weapons", "hard_mode_2"));
        assertFalse(API.deleteTemplate("demo:weapons", "hard_mode_2"));
        // With both templates deleted, nothing is enabled and getAllValues is empty.
        assertNull(API.getEnabledTemplate("demo:weapons"));
        assertTrue(PackerConfig.getAllValues("demo:weapons").isEmpty());

        List<String> notified = new ArrayList<>();
        // The listener is added after the export, so only the import can notify it; it fires once,
        // for hard_mode_2, the template that was enabled when the zip was written.
        API.addEnabledTemplateListener(t -> notified.add(t.getId()));
        assertEquals(2, API.importTemplates(zip, false));
        assertEquals(List.of("hard_mode_2"), notified);
        assertEquals(0, API.importTemplates(zip, false), "existing ids are skipped");
        PackerConfig.set("demo:weapons", "damage", 99);
        // With overwrite set, both templates are imported again, and the 99 just written is
        // replaced by the 10 stored in the zip.
        assertEquals(2, API.importTemplates(zip, true));
        assertEquals(10, PackerConfig.getInt("demo:weapons", "damage", -1), "overwritten from the zip");
        assertEquals(2, API.loadTemplates("demo:weapons").size());
    }

    @Test
    void badTemplatesAndFilesAreRefused() throws Exception {
        // demo:unknown was never registered, so enabling fails, and the message names that
        // structure id.
        PackerTemplate stray = new PackerTemplate("x", "demo:unknown", "demo");
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> STORE.enableTemplate(stray));
        assertTrue(e.getMessage().contains("demo:unknown"));
        // A template with a null id is refused as well.
        assertThrows(IllegalArgumentException.class, () -> STORE.enableTemplate(new PackerTemplate(null, "demo:other", "demo")));
        // For an unknown structure, createTemplate returns null rather than throwing.
        assertNull(API.createTemplate("demo:unknown", "n", "a"));
        // getEnabledValues returns an object even when no template is enabled.
        assertNotNull(API.getEnabledValues("demo:other"));
        assertFalse(PackerConfig.set("demo:other", "damage", 1));

        Path empty = run.resolve("empty.zip");
        // demo:other has no templates, so export writes nothing and creates no file.
        assertEquals(0, API.exportTemplates("demo:other", empty));
        assertFalse(Files.exists(empty));
        Path junk = Files.writeString(run.resolve("junk.json"), "{ not json");
        // The single-file and zip imports report failure as -1, apart from the 0 they return when
        // every id is skipped.
        assertEquals(-1, API.importTemplate(junk));
        assertEquals(-1, STORE.importTemplatesFromZip(run.resolve("missing.zip")));
        // Valid JSON that has an id but no structure is refused too.
        Path noStructure = Files.writeString(run.resolve("n.json"), "{\"id\":\"a\",\"values\":{}}");
        assertEquals(-1, API.importTemplate(noStructure));
    }

    @Test
    void validatorsCorrectValuesBeforeTheWriteAndFilesImportIntoTheModFolder() throws Exception {
        // The validator lowers a damage above 100 to 100, in place; it runs inside saveTemplate
        // before the file is written, so the file holds 100 rather than 500.
        API.addTemplateValidator(t -> {
            if (t.getValues().get("damage") instanceof Number n && n.intValue() > 100) t.getValues().put("damage", 100);
        });
        PackerTemplate t = API.createTemplate("demo:third", "Clamp", "Steve");
        t.getValues().put("damage", 500);
        API.saveTemplate(t);
        Path file = STORE.getTemplateDir("demo:third").resolve("clamp.json");
        // The file text is matched literally, including the single space after the colon.
        assertTrue(Files.readString(file).contains("\"damage\": 100"), Files.readString(file));
        assertTrue(file.startsWith(STORE.getTemplateDir("demo")), "a structure's folder sits in its mod's folder");

        // Renaming the id inside the JSON gives a second template: with overwrite it imports (1),
        // and a second import without overwrite skips the id that now exists (0).
        Path copy = Files.writeString(run.resolve("copy.json"), Files.readString(file).replace("\"clamp\"", "\"clamp_copy\""));
        assertEquals(1, STORE.importTemplateFromFile(copy, true));
        assertEquals(0, STORE.importTemplateFromFile(copy));
        // The copy keeps the validated 100 that was read from the file.
        assertEquals(100, ((Number) API.loadTemplatesForStructure("demo:third").stream()
                .filter(x -> x.getId().equals("clamp_copy")).findFirst().orElseThrow().getValues().get("damage")).intValue());
    }

    /**
     * getDeclaredField looks only in the object's own class, so the field must be declared there
     * and not inherited.
     */
    static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The template editor's entries write the template on save alone, and write what the user sees. */
    @Test
    void editorEntriesWriteTheirValuesOnSave() throws Exception {
        String motd = "Welcome to the last city standing, Steve";
        // Three entry kinds: a text enum, a map whose text runs past 32 characters, and an int
        // range of 20 to 30 within 0 to 1000.
        API.registerStructure(API.defineStructure("demo", "demo:editor").name("Editor").startGroup("Base")
                .addTextEnum("mode", "Mode", "easy", List.of("easy", "hard")).addMap("motd", "Motd", Map.of("text", motd))
                .addIntRange("level", "Level", 20, 30, 0, 1000).endGroup().build());
        PackerTemplate t = API.createTemplate("demo:editor", "Edit", "Steve");
        List<ConfigEntry> entries = PackerEntryFactory.buildEditor(API.getStructure("demo:editor"), t,
                ComponentStyle.DARK_MODERN, null).getGroupBuilders().get(0).getEntries();
        GuiGraphics graphics = new GuiGraphics(Minecraft.m_91087_());
        // This call with the graphics and a width of 300 comes before any click; the clicks below
        // aim at positions read from the entries' cached fields.
        for (ConfigEntry e : entries) e.m_6311_(graphics, 0, 0, 0, 300, 24, 0, 0, false, 1f);

        // an arrow click is undone by reset, and saved by save
        ConfigEntry mode = entries.get(0);
        for (boolean keep : new boolean[]{false, true}) {
            // The click lands 6 to the right of and 8 below the cached arrow position, which moves
            // mode from easy to hard.
            mode.m_6375_((int) field(mode, "cachedArrowRightX") + 6, (int) field(mode, "cachedWidgetY") + 8, 0);
            // On the first pass, reset undoes the click and save writes easy; on the second pass
            // the click stands and save writes hard.
            if (!keep) mode.reset();
            mode.save();
            assertEquals(keep ? "hard" : "easy", t.getValues().get("mode"));
        }

        // save alone writes the map value into the template.
        entries.get(1).save();
        assertEquals(Map.of("text", motd), t.getValues().get("motd"), "a value longer than 32 characters is kept whole");

        // a new max typed digit by digit passes below the min on the way
        ConfigEntry level = entries.get(2);
        EditBox max = (EditBox) field(level, "maxInputBox");
        // The click falls inside the max box.
        level.m_6375_(max.m_252754_() + 2, max.m_252907_() + 2, 0);
        level.m_7933_(259, 0, 0);
        level.m_7933_(259, 0, 0);
        // While 150 is typed, the box passes through 1 and 15, both below the min of 20, yet the
        // saved range is 20 to 150, so neither partial value was taken as the max and the min
        // stayed 20.
        for (char c : "150".toCharArray()) level.m_5534_(c, 0);
        level.save();
        Map<?, ?> range = (Map<?, ?>) t.getValues().get("level");
        assertEquals(List.of(20, 150), List.of(((Number) range.get("min")).intValue(), ((Number) range.get("max")).intValue()));
    }
}
