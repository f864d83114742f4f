/*
 * Registers test talent callbacks and two trees in start(), then drives them through the client
 * screen, direct server calls, login events and gameplay events. The tests share the money
 * balance, the activated progress, the calls list and the open screen, so @Order fixes their
 * sequence. Test 2 relies on root having been activated in test 1, and test 3 on the aura node
 * becoming active. Callbacks report what they heard by adding strings to calls, which a
 * thread-safe list holds, and the tests assert on those strings.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.level.inventory.ZombieVirtualInventory;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import org.com.bunkercore.capability.BunkerCoreCapabilityProvider;
import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.client.TalentClientActivation;
import org.com.bunkercore.client.TalentTreeScreen;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.talent.TalentActionContext;
import org.com.bunkercore.talent.TalentCallback;
import org.com.bunkercore.talent.TalentCallbackRegistry;
import org.com.bunkercore.talent.TalentCostBinding;
import org.com.bunkercore.talent.TalentNetwork;
import org.com.bunkercore.talent.TalentProgressIndex;
import org.com.bunkercore.talent.TalentTreeRegistry;
import org.com.bunkercore.talent.WorldTalentData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Talent trees and talent callbacks, with a tree and callbacks registered as another mod would. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TalentTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;
    /**
     * Strings follow the pattern "action:<node>", "tick:<n>", "damage:<amount>", "held:<count>",
     * "kill" or "idle-kill".
     */
    static final List<String> calls = new CopyOnWriteArrayList<>();
    static final String TREE = "testmod:skills";
    static final String GAME_TREE = "testmod:combat";

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        // What a mod using bunkercore does in its setup: callbacks, then its trees (nothing in production registers one)
        TalentCallbackRegistry.register("testmod:strength", new TalentCallback() {
            @Override public void onServerAction(ServerPlayer p, TalentActionContext c) { calls.add("action:" + c.getNodeId()); }
        });
        // This callback always throws, to exercise the refund path in test 2.
        TalentCallbackRegistry.register("testmod:broken", new TalentCallback() {
            @Override public void onServerAction(ServerPlayer p, TalentActionContext c) { throw new IllegalStateException("boom"); }
        });
        TalentCallbackRegistry.register("testmod:aura", new TalentCallback() {
            // The tick number comes from the payload's "tickCount" entry, so after activation the
            // calls read "tick:1", "tick:2" and so on.
            @Override public void onServerTick(ServerPlayer p, TalentActionContext c) { calls.add("tick:" + c.getPayload().m_128451_("tickCount")); }
            @Override public void onDamageEntity(ServerPlayer p, TalentActionContext c, LivingEntity t, float amount) { calls.add("damage:" + amount); }
            @Override public void onKillEntity(ServerPlayer p, TalentActionContext c, LivingEntity t) { calls.add("kill"); }
            @Override public void onItemHeldChange(ServerPlayer p, TalentActionContext c, ItemStack s) { calls.add("held:" + s.m_41613_()); }
        });
        TalentCallbackRegistry.register("testmod:idle", new TalentCallback() {
            @Override public void onKillEntity(ServerPlayer p, TalentActionContext c, LivingEntity t) { calls.add("idle-kill"); }
        });
        // The trees are given suppliers rather than lists, so skillNodes and combatNodes build new
        // nodes on each call.
        TalentTreeRegistry.register(TREE, "testmod", "skills", Component.m_237113_("Skills"), TalentTest::skillNodes);
        TalentTreeRegistry.register(GAME_TREE, "testmod", "combat", Component.m_237113_("Combat"), TalentTest::combatNodes);
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    /**
     * The id doubles as the node's name. A money value of 0 or less binds no cost, so such a node
     * is free.
     */
    static TalentNode node(String id, float x, float y, String callback, float money) {
        TalentNode n = new TalentNode(id, id, x, y, null);
        n.setCallbackId(callback);
        if (money > 0) TalentCostBinding.set(n, "money", money);
        return n;
    }

    static List<TalentNode> skillNodes() {
        List<TalentNode> nodes = new ArrayList<>();
        // root is an entry node at (400, 200) costing 30. Its link to next, together with next's
        // input from root, makes next reachable only once root is active.
        TalentNode root = node("root", 400, 200, "testmod:strength", 30);
        root.setEntryNode(true);
        root.getConnectedNodeIds().add("next");
        TalentNode next = node("next", 400, 300, "testmod:broken", 20);
        next.getInputNodeIds().add("root");
        // far is neither an entry node nor linked to anything, so nothing can ever make it
        // reachable.
        TalentNode far = node("far", 200, 300, "testmod:strength", 5);
        // pricey costs 1000, more than the 100 each test sets, so it is always refused for lack of
        // money.
        TalentNode pricey = node("pricey", 600, 200, "testmod:strength", 1000);
        pricey.setEntryNode(true);
        // consume has no callback. As an ITEM node in CONSUME mode it takes 2 of its icon item,
        // plus 10 money.
        TalentNode consume = node("consume", 200, 200, "", 10);
        consume.setNodeType(TalentNode.TYPE_ITEM);
        consume.setItemMode(TalentNode.ITEM_MODE_CONSUME);
        consume.setIconValue(BuiltInRegistries.f_257033_.m_7981_(Items.f_42000_).toString());
        consume.setItemCount(2);
        consume.setEntryNode(true);
        // Entity nodes have no cost and no callback. Activating them spawns the entity set by
        // setEntityId.
        TalentNode summon = node("summon", 600, 300, "", 0); // an entity node built in code: no icon
        summon.setNodeType(TalentNode.TYPE_ENTITY);
        summon.setEntityId("solsanor:override_mirage_zombie");
        summon.setEntryNode(true);
        TalentNode cow = node("cow", 400, 400, "", 0);
        cow.setNodeType(TalentNode.TYPE_ENTITY);
        cow.setEntityId("minecraft:cow");
        cow.setEntryNode(true);
        nodes.addAll(List.of(root, next, far, pricey, consume, summon, cow));
        return nodes;
    }

    static List<TalentNode> combatNodes() {
        TalentNode aura = node("aura", 0, 0, "testmod:aura", 0);
        aura.setEntryNode(true);
        aura.setNodeMode(TalentNode.MODE_PERSISTENT);
        // idle is never activated, so its kill callback must stay silent.
        return List.of(aura, node("idle", 100, 0, "testmod:idle", 0));
    }

    /**
     * If the capability is absent, orElse(null) leads to a NullPointerException rather than a
     * wrong amount.
     */
    static float money() {
        return ((EconomyComponent) host.player().getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).orElse(null)
                .getCapability().getComponent("money")).getMoneyValue();
    }

    /** A left click where the node is drawn: the popup is full-screen with no pan and zoom 1, so board = screen. */
    static List<String> clickNode(float x, float y) {
        // Output is drained first so the list returned holds only what this click produced. The
        // click goes to the screen at the node's coordinates plus 20 on each axis, and one tick
        // runs before the output is collected.
        host.drainOutput();
        host.minecraft().f_91080_.m_6375_(x + 20, y + 20, 0);
        host.tick(1);
        return host.drainOutput();
    }

    /**
     * The events are posted for the same player object. The player never leaves the server.
     */
    static void relog() {
        ServerPlayer p = host.player();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    @Test
    @Order(1)
    void keyOpensTreeAndClickActivatesNodeForMoneySavedAndSyncedAtLogin() {
        // With 100 set, the root click leaves 100 − 30 = 70.
        host.command("/money set Dev 100");
        host.tick(1); // the login sync has streamed
        host.pressKey("key.bunkercore.open_talent_tree");
        assertTrue(host.minecraft().f_91080_ instanceof TalentTreeScreen, String.valueOf(host.screen()));

        clickNode(400, 200);
        assertEquals(70f, money(), 0.001f);
        assertTrue(calls.contains("action:root"), calls.toString());
        // The progress key combines the tree, the node and the callback id, and the saved-data
        // check further down looks it up.
        String key = TalentProgressIndex.key(TREE, "root", "testmod:strength");
        assertEquals(1, TalentClientActivation.level("testmod:strength"));

        // the server saves the world and restarts: the progress comes back from the saved data and is synced at login
        DimensionDataStorage storage = host.server().m_129783_().m_8895_();
        storage.save();
        assertTrue(storage.savedTag(WorldTalentData.DATA_NAME).toString().contains("root"));
        storage.drop();
        TalentClientActivation.clear();
        relog();
        host.tick(1);
        assertEquals(1, TalentClientActivation.level("testmod:strength"));
        assertTrue(WorldTalentData.get(host.player()).isActivated(host.player().m_20148_(), key));
        assertTrue(host.drainErrors().isEmpty());
    }

    @Test
    @Order(2)
    void refusedAndFailedActivationsChargeNothing() {
        // The balance is reset to 100 because test 1 left 70.
        host.command("/money set Dev 100");
        host.pressKey("key.bunkercore.open_talent_tree");
        // callback throws: cost refunded, node not kept, reason shown to the player
        List<String> told = clickNode(400, 300);
        assertEquals(100f, money(), 0.001f);
        assertEquals(0, TalentClientActivation.level("testmod:broken"));
        assertTrue(told.stream().anyMatch(s -> s.contains("激活失败")), told.toString());
        // not enough money: nothing deducted
        told = clickNode(600, 200);
        assertEquals(100f, money(), 0.001f);
        assertTrue(told.stream().anyMatch(s -> s.contains("不足")), told.toString());
        // built-in CONSUME item node without the items: fails and refunds its money cost
        told = clickNode(200, 200);
        assertEquals(100f, money(), 0.001f);
        assertTrue(told.stream().anyMatch(s -> s.contains("物品不足")), told.toString());
        // with the items it takes them and the cost
        host.player().m_150109_().m_36054_(new ItemStack(Items.f_42000_, 3));
        clickNode(200, 200);
        assertEquals(90f, money(), 0.001f);
        assertEquals(1, host.player().m_150109_().m_8020_(0).m_41613_());
        // a node with no active neighbour is refused by the server even if a client asks for it
        assertFalse(TalentNetwork.activate(host.player(), TREE, "far"));
        assertEquals(90f, money(), 0.001f);
        // a code-built entity node activates and spawns its entity at the player
        told = clickNode(600, 300);
        // Any Zombie in the level counts as proof here.
        assertTrue(host.overworld().m_8583_().stream().anyMatch(e -> e instanceof Zombie), told.toString());
        // a node for a vanilla mob puts one more of it beside the player
        EntityType<?> cow = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("minecraft", "cow"));
        // Cows are counted before the click, so the check needs exactly one more afterwards,
        // within distance 1 of the player as measured by m_20270_.
        long cows = host.overworld().m_8583_().stream().filter(e -> e.m_6095_() == cow).count();
        told = clickNode(400, 400);
        assertEquals(cows + 1, host.overworld().m_8583_().stream().filter(e -> e.m_6095_() == cow).count(), told.toString());
        assertTrue(host.overworld().m_8583_().stream().anyMatch(e -> e.m_6095_() == cow && e.m_20270_(host.player()) < 1));
    }

    @Test
    @Order(3)
    void activatedCallbacksHearServerTicksAndGameplayEvents() {
        ServerPlayer player = host.player();
        // aura is a persistent entry node activated directly on the server. calls is cleared after
        // activation, so the tick numbers start fresh.
        assertTrue(TalentNetwork.activate(player, GAME_TREE, "aura"));
        calls.clear();
        host.tick(3);
        // Three ticks must give tickCount 1, 2 and 3.
        assertTrue(calls.containsAll(List.of("tick:1", "tick:2", "tick:3")), calls.toString());

        Zombie zombie = EntityType.f_20501_.m_20615_(host.overworld());
        host.overworld().m_7967_(zombie);
        ZombieVirtualInventory.cleanupInventory(zombie); // no totems: the death is not turned into a revival
        DamageSource byPlayer = host.overworld().m_269111_().m_269333_(player);
        // 4 damage is recorded as "damage:4.0", and the 1000-damage hit then kills the zombie and
        // fires "kill".
        zombie.m_6469_(byPlayer, 4f);
        zombie.m_6469_(byPlayer, 1000f);
        assertTrue(calls.contains("damage:4.0"), calls.toString());
        assertTrue(calls.contains("kill"), calls.toString());
        // callbacks of nodes the player has not activated hear nothing
        assertFalse(calls.contains("idle-kill"), calls.toString());

        // A stack of 7 goes into the main hand, and one tick lets the held-item change be
        // reported.
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.f_41855_, 7));
        host.tick(1);
        assertTrue(calls.contains("held:7"), calls + " " + host.drainErrors());

        // logging out stops the ticks; logging in restarts them from the saved progress
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        calls.clear();
        host.tick(2);
        assertFalse(calls.stream().anyMatch(s -> s.startsWith("tick:")), calls.toString());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        host.tick(1);
        // After login the tick count starts again at 1, even though the node stayed active in the
        // saved progress.
        assertTrue(calls.contains("tick:1"), calls.toString());
    }

    @Test
    @Order(4)
    void eachRegisteredTreeGetsItsDefaultConfigFileWhenTheServerStarts() {
        // The tree is registered after the server has already started, so its config file is
        // written only when ServerStartedEvent is posted again.
        TalentTreeRegistry.TreeDescriptor extra = TalentTreeRegistry.register("testmod:extra", "testmod", "extra",
                Component.m_237113_("Extra"), TalentTest::combatNodes);
        assertFalse(extra.configFile().exists());
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(host.server()));
        assertTrue(extra.configFile().exists());
        // The tree from start() must also have its config file.
        assertTrue(TalentTreeRegistry.getTree(TREE).configFile().exists());
    }
}
