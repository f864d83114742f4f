/*
 * Covers custom mob drops, money from zombie kills, the money commands, the hardcore buy-off and
 * the death penalty on one shared host, in @Order sequence. Kills go through zombieKilledByPlayer,
 * which spawns a zombie, empties its virtual inventory and hits it for 1000 with a damage source
 * built from the player; drops are then looked for next to the body. Money is read from the
 * server-side component and compared with the client value after a tick, which checks that each
 * change is synced. The balance and the config drop group are shared: each test sets the balance
 * it needs, and the drop test empties its group at the end.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.solsanor.api.EodAPI;
import com.solsanor.client.config.data.DropsBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.talent.TalentCostHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Custom drops, economy rules and money: bunkercore's money capability as solsanor uses it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EconomyTest {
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

    private static String id(EntityType<?> type) { return ForgeRegistries.ENTITY_TYPES.getKey(type).toString(); }

    /** A zombie in the overworld, killed by the player's hit. */
    private static Zombie zombieKilledByPlayer(double x) {
        ServerLevel level = host.overworld();
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        // Bodies stand at y 0, z 5. Callers vary x (3 and -3, or -80 to 76 in steps of 4) so that
        // drops never fall within each other's 1-block search.
        zombie.m_7678_(x, 0, 5, 0, 0);
        level.m_7967_(zombie);
        ZombieVirtualInventory.cleanupInventory(zombie); // no totems: the death is not turned into a revival
        // 1000 damage far exceeds a zombie's health, so one hit kills it and credits the player.
        zombie.m_6469_(level.m_269111_().m_269333_(host.player()), 1000.0F);
        return zombie;
    }

    private static List<ItemEntity> itemsAround(Zombie zombie) {
        // Searches the zombie's box grown by one block in every direction.
        return host.overworld().m_45976_(ItemEntity.class, zombie.m_20191_().m_82400_(1.0));
    }

    private static float money() { return EodAPI.moneyOf(host.player()).getMoneyValue(); }

    @Test
    @Order(1)
    void aConfiguredDropIsAddedWhenItsMobDies() {
        DropsBuild.ItemInfo diamond = new DropsBuild.ItemInfo();
        diamond.ItemId = ForgeRegistries.ITEMS.getKey(Items.f_42415_).toString();
        diamond.min = 2;
        diamond.max = 2;
        // The zombie group is expected to exist in the loaded config; its fields are changed in
        // place.
        DropsBuild.DropInfo group = ConfigData.dropConfigData.data.get("zombie");
        // min and max are both 2, so the stack size is exactly 2 whatever the roll.
        group.items = new DropsBuild.ItemInfo[]{diamond};
        SimpleWeightListHelper.register(); // what a config reload does

        Zombie zombie = zombieKilledByPlayer(3);
        List<ItemEntity> items = itemsAround(zombie);
        assertEquals(1, items.size(), items.toString());
        assertTrue(items.get(0).m_32055_().m_150930_(Items.f_42415_));
        assertEquals(2, items.get(0).m_32055_().m_41613_());

        // a group listing other entities adds nothing to a zombie's drops
        group.entitys = new String[]{id(EntityType.f_20510_)};
        SimpleWeightListHelper.register();
        assertTrue(itemsAround(zombieKilledByPlayer(-3)).isEmpty());
        // Empties the items and re-registers so kills in later tests drop nothing extra; the
        // entitys restriction stays as set.
        group.items = new DropsBuild.ItemInfo[0];
        SimpleWeightListHelper.register();
    }

    @Test
    @Order(2)
    void zombieKillsPayMoneyAndSyncIt() {
        // Starting from 100 makes the gain simply money() - 100.
        host.command("/money set Dev 100");
        host.drainOutput();
        // each kill pays 0.5..10 on a 45% roll: 40 kills all unpaid is a 1 in 10^10 chance
        for (int i = 0; i < 40; i++) zombieKilledByPlayer(i * 4 - 80);
        // Bounds: one paid kill gives at least 0.5, and 40 kills at the top pay of 10 give at most
        // 400.
        float gained = money() - 100;
        assertTrue(gained >= 0.5F && gained <= 400.0F, "gained " + gained);
        assertTrue(host.drainOutput().stream().anyMatch(s -> s.contains("Eco")));
        // Two ticks let the sync reach the client value before the comparison.
        host.tick(2);
        assertEquals(money(), TalentCostHandler.getClientValue("money"), 0.001F);
    }

    @Test
    @Order(3)
    void moneyCommandsGetSetAddResetAndSync() {
        List<String> told = host.command("/money set Dev 80");
        assertTrue(told.stream().anyMatch(s -> s.contains("80")), told.toString());
        told = host.command("/money add Dev 25.5");
        assertTrue(told.stream().anyMatch(s -> s.contains("105.5")), told.toString());
        told = host.command("/money get");
        assertTrue(told.stream().anyMatch(s -> s.contains("你的金钱") && s.contains("105.5")), told.toString());
        host.tick(1);
        assertEquals(105.5F, TalentCostHandler.getClientValue("money"), 0.001F);

        // amounts below zero are refused by the argument; the stored value stays inside [0, max]
        told = host.command("/money add Dev -5");
        // The parser's error marker shows the command failed while parsing, so the balance is
        // never touched.
        assertTrue(told.stream().anyMatch(s -> s.contains("<--[HERE]")), told.toString());
        EconomyComponent money = EodAPI.moneyOf(host.player());
        // A cap of 200 makes both set 500 and add 50 end at 200.
        money.setMaxMoney(200);
        host.command("/money set Dev 500");
        assertEquals(200, money(), 0.001F);
        host.command("/money add Dev 50");
        assertEquals(200, money(), 0.001F);
        host.command("/money reset");
        assertEquals(50, money(), 0.001F); // the configured intRange minimum
        // Restores an effectively unlimited cap for the tests that follow.
        money.setMaxMoney(Float.MAX_VALUE);
    }

    @Test
    @Order(4)
    void aHardcorePlayerBuysOffALethalHitWhenRichEnough() {
        ServerLevelData data = (ServerLevelData) host.overworld().m_6106_();
        // Hardcore is a world setting; the finally block clears it so the death test after this
        // runs without it.
        data.setHardcore(true);
        try {
            host.command("/money set Dev 1000");
            ServerPlayer player = host.player();
            player.m_6469_(host.overworld().m_269111_().m_269354_(), 1000.0F);
            // Limit_Setting (20%) of 1000 pays for the hit: the player lives on at 2 health
            assertTrue(player.m_6084_());
            assertEquals(2.0F, player.m_21223_(), 0.001F);
            // Paying 20% of 1000 costs 200 and leaves 800.
            assertEquals(800, money(), 0.001F);
            host.tick(1);
            assertEquals(800, TalentCostHandler.getClientValue("money"), 0.001F);
            player.m_21153_(player.m_21233_());
        } finally {
            data.setHardcore(false);
        }
    }

    @Test
    @Order(5)
    void deathCostsMoneyAndTheRestIsKeptThroughRespawn() {
        // 5% of 200 is a round 10, leaving 190.
        host.command("/money set Dev 200");
        ServerPlayer player = host.player();
        player.m_6469_(host.overworld().m_269111_().m_269354_(), 1000.0F);
        assertTrue(!player.m_6084_());
        // normal_Setting (5%) of 200
        assertEquals(190, money(), 0.001F);
        assertTrue(host.drainOutput().stream().anyMatch(s -> s.contains("末日惩罚")));
        host.tick(1);
        assertEquals(190, TalentCostHandler.getClientValue("money"), 0.001F);

        // the host has no respawn: post the Clone event Forge posts when the dead player respawns
        ServerPlayer respawned = new ServerPlayer(host.server(), host.overworld(),
                new GameProfile(player.m_20148_(), "Dev"));
        // The true flag marks the clone as following a death; the kept balance must be the 190
        // left after the penalty, not the 200 before it.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, true));
        EconomyComponent kept = EodAPI.moneyOf(respawned);
        assertNotNull(kept);
        assertEquals(190, kept.getMoneyValue(), 0.001F);
    }
}
