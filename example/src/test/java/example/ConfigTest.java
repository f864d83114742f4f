/*
 * Drives a running example host against a config template written into a temporary run folder. It
 * checks that the template's values are read at start, after the reload command and after the
 * tick-driven poll notices a changed file. The tests share static state and run in the order their
 * @Order values give: each starts from what the previous one left in the template and in
 * ConfigData, so reordering them or running one alone changes what the assertions see. All outside
 * changes go through edit, which rewrites the JSON and moves the file's modified time forward.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.config.ConfigData;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config comes from the enabled Packer template solsanor_config under the run folder's config;
 * a changed file is read again by /solsanor reload and by the auto reload the server ticks poll.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;
    /**
     * The one template file every edit, reload and saved-content check works on.
     */
    static Path template;

    @BeforeAll
    static void start() throws IOException {
        // a template the player put in place before starting, enabled
        template = runDir.resolve("config/solsanor/packer/solsanor_config/mine.json");
        Files.createDirectories(template.getParent());
        // Written before the host starts so the start-up load reads it. It holds one good and one
        // bad armour row and no money key, which the first test relies on.
        Files.writeString(template, """
                {"id": "mine", "name": "Mine", "enabled": true, "createdAt": 1,
                 "values": {"common_numbers": {"commonFloat.tacz_hit_chance": 0.25},
                            "screen_settings": {"joinTime": 120}, "zombie_armor_progression_version": 2,
                            "armor_data_list": [{"id": "solsanor:copper_helmet", "slot": "hed"},
                                                {"id": "solsanor:copper_boots", "slot": "feet"}]}}
                """, StandardCharsets.UTF_8);
        // The first test's opening assertions check the state this start-up load leaves, before
        // any command runs.
        host = ExampleHost.start(runDir, "Dev");
    }

    @AfterAll
    static void stop() {
        // Null when start failed before a host existed, so teardown does nothing instead of
        // throwing.
        if (host != null) host.stop();
    }

    /**
     * The template stores this number under the key with the commonFloat. prefix, so these tests
     * pass only if that entry lands in this map under the bare name.
     */
    private static float hitChance() { return ConfigData.commonConfigData.commonFloat.get("tacz_hit_chance").value; }

    /**
     * Reads the template fresh each time, so an edit builds on whatever an earlier step or the
     * common command saved. It returns the changed tree.
     */
    private static JsonObject edit(Consumer<JsonObject> change) throws IOException {
        JsonObject json = JsonParser.parseString(Files.readString(template)).getAsJsonObject();
        change.accept(json);
        // Taken before the write, because the write itself moves the time; bumping from the old
        // value gives a strictly larger stamp, e.g. 1000 becomes 6000 even if the write left it at
        // 1000.
        long before = Files.getLastModifiedTime(template).toMillis();
        Files.writeString(template, json.toString(), StandardCharsets.UTF_8);
        Files.setLastModifiedTime(template, FileTime.fromMillis(before + 5000)); // a later write, whatever the clock's grain
        return json;
    }

    private static void setHitChance(JsonObject json, double value) {
        // addProperty overwrites the existing entry, so repeated calls keep one value. A missing
        // values or common_numbers object makes this throw a null pointer.
        json.getAsJsonObject("values").getAsJsonObject("common_numbers").addProperty("commonFloat.tacz_hit_chance", value);
    }

    @Test
    @Order(1)
    void templateValuesAreReadAtStartAndAfterReloadAndAutoReload() throws IOException {
        // Still from the start-up load; nothing has been edited yet.
        assertTrue(ConfigData.isTemplateEnabled());
        assertEquals(0.25F, hitChance(), 1e-6);
        assertEquals(120, ConfigData.ScreenConfigData.joinTime);
        assertEquals(100.0F, ConfigData.commonConfigData.default_money, 1e-6); // a key the template lacks keeps its default
        // an armour row with a slot the game lacks ("hed") is skipped, the good row is read
        assertEquals(List.of(EquipmentSlot.FEET), ArrmorBuild.Arrmor.values().stream().map(a -> a.slot).toList());

        edit(json -> setHitChance(json, 0.75));
        // The command's reply is kept only to explain a failed assertion.
        List<String> told = host.command("/solsanor reload");
        assertEquals(0.75F, hitChance(), 1e-6, told.toString());

        edit(json -> setHitChance(json, 0.4));
        // 81 ticks cover at least two rounds of a 40-tick poll, whatever phase its counter is in,
        // so the newer file is seen even if a round just passed.
        host.tick(81); // the poll runs every 40 ticks
        assertEquals(0.4F, hitChance(), 1e-6, host.drainErrors().toString());
    }

    /** /solsanor common: clamps to the value's range, saves into the template, refuses an unknown key. */
    @Test
    @Order(2)
    void commonCommandClampsAndSavesAndRefusesUnknownKeys() throws IOException {
        // 5 lies above the value's range; the checks below expect it to land on 1.0, both in
        // memory and in the file.
        host.command("/solsanor common tacz_hit_chance 5");
        assertEquals(1.0F, hitChance(), 1e-6);
        // Parsing the file proves the command wrote through to the template, not only to
        // ConfigData.
        JsonObject saved = JsonParser.parseString(Files.readString(template)).getAsJsonObject();
        assertEquals(1.0, saved.getAsJsonObject("values").getAsJsonObject("common_numbers")
                .get("commonFloat.tacz_hit_chance").getAsDouble(), 1e-6);
        // our own save is no outside change: the poll leaves the value alone
        host.tick(81);
        assertEquals(1.0F, hitChance(), 1e-6);

        // The reply only has to name the rejected key; its exact wording is not pinned.
        List<String> told = host.command("/solsanor common no_such_key 1");
        assertTrue(told.stream().anyMatch(s -> s.contains("no_such_key")), told.toString());
    }

    /** With no enabled template a reload fails with a message and the current config stays. */
    @Test
    @Order(3)
    void reloadWithoutEnabledTemplateKeepsTheConfig() throws IOException {
        // Holds the 1.0 the previous test left, which must survive the failed reload although the
        // file now says 0.1.
        float before = hitChance();
        edit(json -> {
            json.addProperty("enabled", false);
            setHitChance(json, 0.1);
        });
        List<String> told = host.command("/solsanor reload");
        // The failure reply is expected to name the template folder.
        assertTrue(told.stream().anyMatch(s -> s.contains("solsanor_config")), told.toString());
        assertEquals(before, hitChance(), 1e-6);
        // The failed reload keeps the earlier loaded state, including the enabled flag, even
        // though the file says false.
        assertTrue(ConfigData.isTemplateEnabled());
        // The 0.1 written with the disable is still in the file, so enabling and reloading picks
        // it up.
        edit(json -> json.addProperty("enabled", true));
        host.command("/solsanor reload");
        assertEquals(0.1F, hitChance(), 1e-6);

        // the poll meets a broken file: the reload fails quietly and the config stays, until the file is mended
        String good = Files.readString(template);
        Files.writeString(template, "{ broken");
        host.tick(41);
        // The poll runs within these 41 ticks and must report nothing through drainErrors, so a
        // parse failure during the poll stays quiet.
        assertEquals(List.of(), host.drainErrors());
        assertEquals(0.1F, hitChance(), 1e-6);
        JsonObject mended = JsonParser.parseString(good).getAsJsonObject();
        setHitChance(mended, 0.3);
        Files.writeString(template, mended.toString());
        // Stamped from the wall clock plus 10 s rather than from the old stamp, so it is later
        // than the broken write's time as well.
        Files.setLastModifiedTime(template, FileTime.fromMillis(System.currentTimeMillis() + 10_000));
        host.tick(41);
        assertEquals(0.3F, hitChance(), 1e-6);
    }

    /** The config key opens the config screen built from ConfigScreenBuild. */
    @Test
    @Order(4)
    void configKeyOpensTheConfigScreen() {
        host.minecraft().m_91152_(null);
        host.pressKey("key.solsanor.config_screen");
        String screen = host.screen();
        // Null would mean the key press opened no screen.
        assertNotNull(screen);
        assertTrue(screen.contains("末日框架配置"), screen);
        host.minecraft().m_91152_(null);
    }
}
