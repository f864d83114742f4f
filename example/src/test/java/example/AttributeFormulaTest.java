/*
 * Tests attribute scaling by writing an enabled attributes template into the run folder and
 * reloading it. Zombies are then spawned at chosen days and their attribute values checked. Rows
 * cover a day formula with a cap, a calculation graph limited to a day window, three failing
 * formulas and a row left at its defaults. A last test calls the formula and graph evaluation
 * directly to check that error messages name their cause.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.client.config.data.AttributeBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.level.register.RegisterEntityAttributes;
import com.solsanor.utils.tools.ExpressionEvaluatorTool;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A mob's attributes set from day-scaled formulas and a calculation graph of the enabled config template. */
class AttributeFormulaTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    /** armour = base + day * 2, as the node editor saves it. */
    static final String GRAPH = """
            {"version": 1,
             "nodes": [{"id": "b", "op": "variable", "value": "base"}, {"id": "d", "op": "variable", "value": "day"},
                       {"id": "two", "op": "constant", "value": "2"}, {"id": "m", "op": "multiply"},
                       {"id": "s", "op": "add"}, {"id": "r", "op": "result"}],
             "connections": [{"from": "d", "to": "m", "port": "a"}, {"from": "two", "to": "m", "port": "b"},
                             {"from": "b", "to": "s", "port": "a"}, {"from": "m", "to": "s", "port": "b"},
                             {"from": "s", "to": "r", "port": "a"}]}""";

    /**
     * Runs before any test. The template must be on disk before /solsanor reload, or the seven
     * rows would not be loaded.
     */
    @BeforeAll
    static void start() throws IOException {
        host = ExampleHost.start(runDir, "Dev");
        // The entity type's registry id, written as EntityID in every row so that all rows target
        // zombies.
        String zombie = ForgeRegistries.ENTITY_TYPES.getKey(EntityType.f_20501_).toString();
        // The two f_22276_ rows split the days: days 1..7 give 20 - 25 = -5 and fail, days 8..100
        // give 20 + day * 3.
        String rows = String.join(",",
                row(Attributes.f_22281_, zombie, "\"value\": \"base + day * 0.5\", \"start\": 1, \"end\": 100, \"max\": 6.5"),
                row(Attributes.f_22284_, zombie, "\"use_graph\": true, \"calculation_graph\": " + GRAPH + ", \"start\": 1, \"end\": 7, \"max\": 30"),
                // error paths: an unknown variable, a non-finite result, a health that is not positive
                row(Attributes.f_22279_, zombie, "\"value\": \"base + speed\", \"start\": 1, \"end\": 100, \"max\": 10"),
                row(Attributes.f_22277_, zombie, "\"value\": \"base / 0\", \"start\": 1, \"end\": 100, \"max\": 100"),
                row(Attributes.f_22276_, zombie, "\"value\": \"base - 25\", \"start\": 1, \"end\": 7, \"max\": 100"),
                row(Attributes.f_22276_, zombie, "\"value\": \"base + day * 3\", \"start\": 8, \"end\": 100, \"max\": 100"),
                // a row left at the template's defaults (zombies, 0.45 from day 1 to 100) but for its attribute
                "{\"id\": \"solsanor:breaker_speed\"}");
        // The template file goes where reload reads it, under the run folder's
        // config/solsanor/packer/solsanor_config.
        Path template = runDir.resolve("config/solsanor/packer/solsanor_config/attributes.json");
        Files.createDirectories(template.getParent());
        // "enabled": true makes this the template reload applies; the rows sit under
        // values.attributes_data_list.
        Files.writeString(template, "{\"id\": \"attributes\", \"enabled\": true, \"createdAt\": 1, \"values\": {\"attributes_data_list\": ["
                + rows + "]}}", StandardCharsets.UTF_8);
        List<String> told = host.command("/solsanor reload");
        // Seven rows written and seven loaded; the reload reply is the failure message.
        assertEquals(7, ConfigData.AttributeConfigData.attributes.size(), told.toString());
    }

    private static String row(Attribute attribute, String entity, String rest) {
        // The attribute's registry id becomes the row id, and rest is pasted in as raw JSON
        // fields.
        return "{\"id\": \"" + ForgeRegistries.ATTRIBUTES.getKey(attribute) + "\", \"EntityID\": \"" + entity + "\", " + rest + "}";
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    @Test
    void zombieAttributesFollowTheDay() {
        // The day is set before the spawn, so the first tick already applies day 6.
        host.command("/solsanor daysystem set 6");
        Zombie zombie = EntityType.f_20501_.m_20615_(host.overworld());
        zombie.m_6034_(0.5, 64, 0.5);
        host.overworld().m_7967_(zombie);
        // With base 2 the graph row gives 2 + 6 * 2 = 14, inside its window of days 1..7 and under
        // its max of 30.
        host.tick(1);
        assertEquals(6.0, zombie.m_21133_(Attributes.f_22281_), 1e-6);   // 3 + 6 * 0.5
        assertEquals(14.0, zombie.m_21133_(Attributes.f_22284_), 1e-6);  // graph: 2 + 6 * 2
        // failing rows leave their attribute at its base
        assertEquals(0.23, zombie.m_21133_(Attributes.f_22279_), 1e-6);
        assertEquals(35.0, zombie.m_21133_(Attributes.f_22277_), 1e-6);
        assertEquals(20.0, zombie.m_21133_(Attributes.f_22276_), 1e-6);

        // a new day: the formula is capped at its max, the graph row's window (days 1..7) has ended, and the zombie
        // at full health follows its raised max health
        host.command("/solsanor daysystem set 8");
        // Ten ticks allow the day change to be applied to the already spawned zombie before the
        // checks.
        host.tick(10);
        // Day 8 gives 3 + 8 * 0.5 = 7, above the row's max, so 6.5 is kept.
        assertEquals(6.5, zombie.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(2.0, zombie.m_21133_(Attributes.f_22284_), 1e-6);
        assertEquals(44.0F, zombie.m_21223_(), 1e-6);   // 20 + 8 * 3
        assertEquals(3.0, zombie.m_21051_(Attributes.f_22281_).m_22115_(), 1e-6); // the base itself is untouched
    }

    @Test
    void aDefaultRowActsOnZombiesFromItsFirstDay() {
        // Day 0 lies before the default row's first day 1, so breaker speed stays at its base 0.5;
        // day 1 switches it to 0.45.
        host.command("/solsanor daysystem set 0");
        Zombie zombie = EntityType.f_20501_.m_20615_(host.overworld());
        zombie.m_6034_(4.5, 64, 0.5);
        host.overworld().m_7967_(zombie);
        host.tick(1);
        assertEquals(0.5, zombie.m_21133_(RegisterEntityAttributes.BREAKER_SPEED), 1e-6);
        host.command("/solsanor daysystem set 1");
        host.tick(10);
        assertEquals(0.45, zombie.m_21133_(RegisterEntityAttributes.BREAKER_SPEED), 1e-6);
    }

    /** The error paths name their cause, for formulas and graphs alike. */
    @Test
    void formulaAndGraphErrorsNameTheirCause() {
        AttributeBuild.AttributeData data = new AttributeBuild.AttributeData();
        ExpressionEvaluatorTool evaluator = new ExpressionEvaluatorTool();
        evaluator.setVariable("day", 4);
        // With base 3 and day 4, max gives 4, 4 ^ 2 is 16, and 3 % 2 is 1.
        assertEquals(15.0, data.calculate(evaluator, "max(base, day) ^ 2 - base % 2", 3), 1e-9); // 16 - 1
        assertMessage("speed", () -> data.calculate(evaluator, "base + speed", 1));
        // 1 / 0 is infinite, and on the next line sqrt(1 - 5) is NaN; both are rejected as not
        // finite.
        assertMessage("有限", () -> data.calculate(evaluator, "base / 0", 1));
        assertMessage("有限", () -> data.calculate(evaluator, "sqrt(base - 5)", 1));

        // A graph made only of an unknown variable feeding the result, used below with a null
        // formula so that the graph is evaluated.
        data.readCalculation(Map.of("use_graph", true, "calculation_graph", Map.of("version", 1,
                "nodes", List.of(Map.of("id", "v", "op", "variable", "value", "speed"), Map.of("id", "r", "op", "result")),
                "connections", List.of(Map.of("from", "v", "to", "r", "port", "a")))));
        assertMessage("speed", () -> data.calculate(evaluator, null, 1));
    }

    /**
     * The call must throw IllegalArgumentException, and its message must contain the fragment,
     * such as the unknown name "speed".
     */
    private static void assertMessage(String part, org.junit.jupiter.api.function.Executable run) {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, run);
        assertTrue(e.getMessage().contains(part), e.getMessage());
    }
}
