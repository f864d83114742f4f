/*
 * Runs the solsanor spawner against a single host that is shared by every test in the class.
 * start() registers an extra mob type, starts the host with the config template, and lays a floor
 * under the player. Each test then changes the day counter, the world time or a spawn rule, and
 * ticks until tagged entities appear. Spawned entities are found by their tags, such as
 * rule_id_<rule>, giant_mob_generated and prevent_replacement. Rules are edited in place in the
 * static ConfigData, so an edit outlives its test unless something reloads the config.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.client.config.data.SpawnerBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.OverrideMirageSavedData;
import com.solsanor.level.register.entity.OverrideMirageZombie;
import com.solsanor.utils.ModUtils;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rule spawner and giant mobs, spawn replacement and the Override Mirage zombie. */
class SpawnerTest {
    /**
     * JUnit fills this static field once for the whole class, so all the tests share one run
     * directory and one host.
     */
    @TempDir
    static Path runDir;
    static ExampleHost host;

    /** Another mod's creature (the stand-ins have no vanilla creature that code can create). */
    static final class Critter extends Mob {
        Critter(EntityType<? extends Mob> type, Level level) { super(type, level); }
    }

    /**
     * The namespace "example" matters: the replace rule in
     * naturalSpawnsAreReplacedAsTheReplaceRulesSay matches on it together with
     * MobCategory.CREATURE.
     */
    static final EntityType<Critter> CRITTER = new EntityType<>("critter", Critter::new, MobCategory.CREATURE,
            EntityDimensions.m_20398_(0.9F, 0.9F));

    @BeforeAll
    static void start() {
        // The type is registered, and given the zombie's attribute builder, before the host
        // starts, so a Critter can be built like any registered mob.
        net.minecraft.core.Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation("example", "critter"), CRITTER);
        DefaultAttributes.put(CRITTER, Zombie.m_34328_().m_22265_());
        host = ExampleHost.start(runDir, "Dev");
        // The template applied here is also what /solsanor reload restores in
        // theTemplatesOwnRulesSpawnZombiesNearThePlayerAtNight.
        BloodMoonTest.useConfigTemplate(host);
        // a stone plain around the player, who stands on it
        ServerLevel level = host.overworld();
        // The floor is 257 by 257 blocks at y 63 (x and z from -128 to 128 inclusive). The player
        // is placed at its centre, on y 64.
        for (int x = -128; x <= 128; x++)
            for (int z = -128; z <= 128; z++)
                level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        host.player().m_6034_(0.5, 64, 0.5);
    }

    @AfterAll
    static void stop() {
        // host stays null if ExampleHost.start threw, and the guard keeps teardown from hiding
        // that failure.
        if (host != null) host.stop();
    }

    /**
     * Gives the "namespace:path" string that rule mob lists and replace values expect.
     */
    static String id(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type).toString();
    }

    /** A default spawn rule edited as in the config screen: its mob, once a second, no light/terrain limits. */
    static String useRule(String name, String mob) {
        // The rule is looked up by name and changed in place; an unknown name gives null and fails
        // on the next line. A single mob with weight 1.0 means that mob is always the one chosen.
        SpawnerBuild.Rule rule = ConfigData.SpawnerData.rules.get(name);
        rule.mobs = new String[]{mob};
        rule.weights = new Float[]{1.0F};
        rule.per_second = 1.0F;
        rule.conditions.no_restrictions = true;
        return name;
    }

    static List<Entity> tagged(String tag) {
        // Scans every overworld entity on each call. The second condition drops entities that the
        // m_213877_ check rejects.
        return host.overworld().m_8583_().stream().filter(e -> e.m_19880_().contains(tag) && !e.m_213877_()).toList();
    }

    @Test
    void ruleSpawnerSpawnsOverTicksWithGiantsAndReportsItsStatus() {
        // the giant command: an unknown id is refused; a known one spawns a giant zombie at the player's feet
        assertTrue(host.command("/solsanor spawner giant example:nothing 2").stream().anyMatch(s -> s.contains("生成失败")));
        assertTrue(host.command("/solsanor spawner giant minecraft:zombie 2").stream().anyMatch(s -> s.contains("生成成功")));
        // The giant made by the command is recognised only by the persistent flag
        // "solsanor_gigantic", not by a tag.
        List<Entity> giants = host.overworld().m_8583_().stream().filter(e -> e.getPersistentData().m_128471_("solsanor_gigantic")).toList();
        assertEquals(1, giants.size());
        // It is removed, and one tick is run, so the command's giant is not counted again by the
        // entity scans that follow.
        giants.get(0).m_146870_();
        host.tick(1);

        // day 50 opens phase_4 (days 36-50) and giants (day 50 on); under a blood moon 1 in 20 rule spawns is a
        // giant of GianSize 3
        host.command("/solsanor daysystem set 50");
        // 50 × 24000 + 14000 = 1,214,000, which is tick 14000 of day 50.
        host.overworld().setDayTime(50 * 24000L + 14000L);
        host.command("/solsanor moon event blood");
        String rule = useRule("phase_4", id(EntityType.f_20501_));
        // With one spawn a second and a giant 1 time in 20, a giant is expected after about 20
        // seconds (400 ticks). The cap of 2000 ticks leaves room, and the loop stops at the first
        // giant.
        for (int i = 0; i < 2000 && tagged("giant_mob_generated").isEmpty(); i++) host.tick(1);
        List<Entity> spawned = tagged("rule_id_" + rule);
        // If nothing spawned, the message carries the spawner status and the collected errors.
        assertFalse(spawned.isEmpty(), "nothing spawned " + host.command("/solsanor spawner status") + host.drainErrors());
        Entity zombie = spawned.get(0);
        assertTrue(zombie instanceof Zombie && zombie.m_19880_().contains("spawner_system_generated"));
        double d = Math.sqrt(zombie.m_20238_(host.player().m_20182_()));
        // The 2 blocks of slack above 64 cover the distance between the spawn point and the
        // player's position.
        assertTrue(d <= 64 + 2, "spawned " + d + " blocks away");
        Mob giant = (Mob) tagged("giant_mob_generated").get(0);
        assertTrue(giant.m_19880_().contains("rule_id_" + rule));
        // 20 × √3 ≈ 34.641, checked to within 0.001.
        assertEquals(20.0 * Math.sqrt(3.0), giant.m_21233_(), 1.0E-3);
        assertTrue(giant.getPersistentData().m_128471_(ModUtils.KeyWraps("gigantic")));

        List<String> status = host.command("/solsanor spawner status");
        assertTrue(status.stream().anyMatch(s -> s.contains(rule) && s.contains("运行中")), status.toString());
        assertTrue(host.command("/solsanor spawner refresh").stream().anyMatch(s -> s.contains("已重新校准")));
        // Moving to tick 1000 of day 51 and resetting the counter to 0 lets later tests start from
        // day 0; phase_1 (days 0-5) depends on that.
        host.overworld().setDayTime(51 * 24000L + 1000L);
        host.command("/solsanor daysystem set 0");
    }

    @Test
    void theTemplatesOwnRulesSpawnZombiesNearThePlayerAtNight() {
        // JUnit sets no order for these tests, so reloading undoes any rule that useRule edited in
        // another test.
        host.command("/solsanor reload"); // the rules as the enabled template holds them
        host.command("/solsanor daysystem set 10");
        // 10 × 24000 + 14000 = 254,000: night on day 10, inside phase_2.
        host.overworld().setDayTime(10 * 24000L + 14000L);
        for (int i = 0; i < 2000 && tagged("rule_id_phase_2").isEmpty(); i++) host.tick(1);
        List<Entity> spawned = tagged("rule_id_phase_2");
        assertFalse(spawned.isEmpty(), "nothing spawned " + host.command("/solsanor spawner status") + host.drainErrors());
        assertTrue(spawned.get(0) instanceof Zombie);
        // Comparing against the squared limit, 66 × 66 = 4356, saves a square root. It is the same
        // 66-block bound as in the first test.
        assertTrue(spawned.get(0).m_20238_(host.player().m_20182_()) <= 66 * 66);
        host.overworld().setDayTime(11 * 24000L + 1000L);
        host.command("/solsanor daysystem set 0");
    }

    @Test
    void naturalSpawnsAreReplacedAsTheReplaceRulesSay() {
        // the rule names the critter by its namespace and category
        ConfigData.commonConfigData.replace_.put("example:" + MobCategory.CREATURE.name(), id(EntityType.f_20501_));
        // A chance of 1.0 at the top of its 0-1 range makes every matching spawn a replacement.
        // The setting is not put back after the test.
        ConfigData.commonConfigData.commonFloat.put("replace_entity_chance",
                new CommonBuild.CommonData_Float("solsanor.common.replace_entity_chance", 1.0F, 0.0F, 1.0F));
        // This only works while the day counter is between 0 and 5.
        String rule = useRule("phase_1", id(CRITTER)); // days 0-5
        // The count taken before the loop lets the last assertion show that the replacement added
        // zombies.
        int zombiesBefore = (int) host.overworld().m_8583_().stream().filter(e -> e instanceof Zombie).count();
        // At one attempt a second, 400 ticks allow about 20 attempts. The loop ends at the first
        // replacement zombie that carries this rule's tag.
        for (int i = 0; i < 400 && tagged("prevent_replacement").stream().noneMatch(e -> e.m_19880_().contains("rule_id_" + rule) && e instanceof Zombie); i++)
            host.tick(1);
        List<Entity> replaced = tagged("prevent_replacement").stream()
                .filter(e -> e.m_19880_().contains("rule_id_" + rule) && e instanceof Zombie).toList();
        assertFalse(replaced.isEmpty(), "no replacement " + host.drainErrors());
        assertTrue(replaced.get(0).m_19880_().contains("spawner_system_generated"));
        // No Critter may be left, which proves the spawn was cancelled rather than kept alongside
        // the zombie.
        assertTrue(host.overworld().m_8583_().stream().noneMatch(e -> e instanceof Critter), "the critter was not cancelled");
        assertTrue(host.overworld().m_8583_().stream().filter(e -> e instanceof Zombie).count() > zombiesBefore);
    }

    @Test
    void onlyOneOverrideMirageZombiePerSave() {
        ServerLevel level = host.overworld();
        // The test ends by sending the same command again.
        host.command("/solsanor enable override_mirage_spawn_enable");
        int mirages = 0;
        // natural zombie spawns, as the vanilla natural spawner finalizes and adds them (1 % each may become the mirage)
        // (each one despawns again at once, so they do not fill the spawner's caps)
        for (int i = 0; i < 2000; i++) {
            // The position (-60.5, 64, -60.5) is on the stone floor, away from the player.
            Zombie zombie = EntityType.f_20501_.m_20615_(level);
            zombie.m_7678_(-60.5, 64, -60.5, 0, 0);
            // A cancelled spawn is counted as the mirage taking its place. Otherwise the zombie is
            // added and, if that succeeds, discarded at once so it does not fill the caps.
            ForgeEventFactory.onFinalizeSpawn(zombie, level, level.m_6436_(zombie.m_20183_()), MobSpawnType.NATURAL, null, null);
            if (zombie.isSpawnCancelled()) mirages++;
            else if (level.m_7967_(zombie)) zombie.m_146870_();
        }
        // 2000 tries at 1 % would give about 20 mirages without a limit, so exactly one shows the
        // per-save limit at work.
        assertEquals(1, mirages);
        List<Entity> mirage = level.m_8583_().stream().filter(e -> e instanceof OverrideMirageZombie).toList();
        assertEquals(1, mirage.size());
        // The saved-data flag is what blocks later mirages.
        assertTrue(OverrideMirageSavedData.get(level).spawned);
        host.command("/solsanor enable override_mirage_spawn_enable");
    }
}
