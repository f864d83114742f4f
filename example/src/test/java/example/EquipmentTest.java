/*
 * Drives one shared host through the mod's day counter and checks what zombies carry at each day.
 * Every test sets the day by command, spawns zombies through summon so the spawn event fires
 * before the level adds them, ticks the host, and reads equipment slots or the
 * ZombieVirtualInventory as registry-id strings through id and inventory. The host is started once
 * for the class with the config template loaded. Any config change a test makes by command must
 * therefore be undone before it ends, as the last test does in its finally block.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.RegisterItem;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Equipment by day (ArmorHelper, WeaponHelper, ToolHelper through ServerForgeEvent's living tick) and the
 * zombie virtual inventory, by the default progression of an enabled config template: day 10 grants the copper
 * sword and axe and the leather armour, day 20 the copper armour and pickaxe.
 */
class EquipmentTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        // A single host serves every test in the class, and the template is applied right after
        // start because the day grants asserted below come from its progression.
        host = ExampleHost.start(runDir, "Dev");
        BloodMoonTest.useConfigTemplate(host);
    }

    @AfterAll
    static void stop() {
        // Guards against start having thrown before host was assigned.
        if (host != null) host.stop();
    }

    /** Spawns a zombie the way /summon does: finalizeSpawn (posting FinalizeSpawn), then added to the level. */
    static Zombie summon(ItemStack head) {
        ServerLevel level = host.overworld();
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        zombie.m_6034_(20, 64, 20);
        // The head is set before the spawn event is posted, so the spawn handling sees the
        // zombie's own helmet, which the third test expects to get back later.
        if (head != null) zombie.m_8061_(EquipmentSlot.HEAD, head);
        // Posted before the level adds the entity, the same order as /summon, with null for the
        // last two arguments.
        ForgeEventFactory.onFinalizeSpawn(zombie, level, level.m_6436_(zombie.m_20183_()), MobSpawnType.COMMAND, null, null);
        // Fails at once if the level refuses the entity, rather than later asserting on a zombie
        // that never ticks.
        assertTrue(level.m_7967_(zombie));
        return zombie;
    }

    static String id(ItemStack stack) {
        // String.valueOf turns a null key into the text null, so an unregistered item shows up in
        // assertion messages instead of throwing.
        return String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    static List<String> inventory(Zombie zombie) {
        // getOrCreate attaches an inventory when the zombie has none yet; each call takes a fresh
        // snapshot of the items as a list of ids.
        return ZombieVirtualInventory.getOrCreate(zombie).getAllItems().stream().map(EquipmentTest::id).toList();
    }

    static void day(long day) {
        host.command("/solsanor daysystem set " + day);
    }

    @Test
    void equipmentFollowsTheDayAndIsKeptInTheVirtualInventory() {
        // Day 10 grants the copper sword and axe, and one tick after spawning is enough for the
        // first living tick to equip the zombie.
        day(10);
        Zombie zombie = summon(null);
        host.tick(1);
        List<String> inv = inventory(zombie);
        assertTrue(inv.contains("solsanor:copper_sword") && inv.contains("solsanor:copper_axe"), inv.toString());
        assertTrue(inv.contains("minecraft:totem_of_undying"), "totems: " + inv);
        assertEquals("minecraft:leather_chestplate", id(zombie.m_6844_(EquipmentSlot.CHEST)));

        day(20);
        // Waiting 102 ticks after the day change gives the equipment pass time to run again on the
        // same zombie.
        host.tick(102);
        assertEquals("solsanor:copper_helmet", id(zombie.m_6844_(EquipmentSlot.HEAD)));
        assertEquals("solsanor:copper_boots", id(zombie.m_6844_(EquipmentSlot.FEET)));
        inv = inventory(zombie);
        // Moving to day 20 must take the day-10 weapons back out of the inventory, not just add
        // the new tier on top.
        assertFalse(inv.contains("solsanor:copper_sword") || inv.contains("solsanor:copper_axe"), "day-10 grants recycled: " + inv);
        assertTrue(inv.contains("solsanor:copper_pickaxe"), inv.toString());
        // Messages starting with Client are left out, so only server-side errors fail the test.
        List<String> errors = host.drainErrors().stream().filter(e -> !e.startsWith("Client")).toList();
        assertTrue(errors.isEmpty(), errors.toString());

        // MobMixinSet.addAdditionalSaveData (not applied here) flushes the inventory before the entity is written
        ZombieVirtualInventory.flushForSave(zombie);
        // The zombie is written to a tag and read into a fresh entity, so the assertions below see
        // only what survived the round trip.
        CompoundTag saved = zombie.m_20240_(new CompoundTag());
        Zombie loaded = new Zombie(EntityType.f_20501_, host.overworld());
        loaded.m_20258_(saved);
        // getOrCreate on the loaded zombie rebuilds its inventory from the saved data.
        ZombieVirtualInventory reloaded = ZombieVirtualInventory.getOrCreate(loaded);
        assertTrue(reloaded.hasItem(RegisterItem.COPPER_PICKAXE.get(), 1), reloaded.getAllItems().toString());
        // A count of 256 or more only survives if counts are stored wider than a byte, which holds
        // at most 255 unsigned.
        assertTrue(reloaded.countItem(Blocks.f_50652_.m_5456_()) >= 256, "blocks over a byte's count: " + reloaded.getAllItems());
    }

    @Test
    void theIronTiersArmAndArmourAZombie() throws ReflectiveOperationException {
        // Day 45 sits in the iron tiers of the template's progression.
        day(45);
        Zombie zombie = summon(null);
        host.tick(1);
        List<String> inv = inventory(zombie);
        assertTrue(inv.containsAll(List.of("minecraft:iron_sword", "minecraft:iron_axe", "minecraft:iron_pickaxe")), inv.toString());
        // with its brain (installed and ticked as MobMixinSet does) and a target at arm's length, it takes an iron
        // weapon in hand
        Brain<Mob> brain = ZombieBrainTest.initBrain(zombie);
        // the bow, crossbow or trident a zombie may also get at random are taken out: the pick is between its iron ones
        for (Item ranged : List.of(Items.f_42411_, Items.f_42717_, Items.f_42713_))
            ZombieVirtualInventory.getOrCreate(zombie).removeItem(ranged, 1);
        host.player().m_6034_(21, 64, 20);
        zombie.m_6710_(host.player());
        // Up to 100 rounds, each ticking the host and then the brain by hand with the player
        // written into its memory again. The loop ends early once the zombie's hand check passes,
        // and the cap keeps a zombie that never arms itself from hanging the test.
        for (int i = 0; i < 100 && zombie.m_21205_().m_41619_(); i++) {
            host.tick(1);
            brain.m_21879_(MemoryModuleType.f_26372_, host.player());
            brain.m_21865_(host.overworld(), zombie);
        }
        // Any iron weapon passes, since which of the iron tools gets picked is left to the brain.
        assertTrue(id(zombie.m_21205_()).startsWith("minecraft:iron_"), id(zombie.m_21205_()));
        day(55);
        // Day 55 brings full iron armour, compared below in HEAD, CHEST, LEGS, FEET order.
        host.tick(102);
        assertEquals(List.of("minecraft:iron_helmet", "minecraft:iron_chestplate", "minecraft:iron_leggings", "minecraft:iron_boots"),
                Stream.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)
                        .map(slot -> id(zombie.m_6844_(slot))).toList());
    }

    @Test
    void closedStagesGiveBackOwnGearRecycleGrantsAndSpareInvasionSlots() {
        // At day 20 both zombies get the copper tier over their own helmet.
        day(20);
        ItemStack own = new ItemStack(Items.f_42740_);
        Zombie zombie = summon(own);
        // A copy is used so the two zombies never share one stack instance.
        Zombie invader = summon(own.m_41777_());
        host.tick(1);
        // Marking the head slot as invasion equipment and putting the helmet back after the first
        // tick makes it the slot that must stay untouched when the stages change.
        invader.getPersistentData().m_128379_("solsanor_invasion_equipment_head", true);
        invader.m_8061_(EquipmentSlot.HEAD, own.m_41777_());
        assertEquals("solsanor:copper_helmet", id(zombie.m_6844_(EquipmentSlot.HEAD)));
        try {
            // After this command and another equipment pass, the plain zombie must hold its own
            // helmet again with nothing on its chest. The invader's marked head slot keeps its
            // helmet.
            host.command("/solsanor day equip 30 100");
            host.tick(102);
            assertEquals(Items.f_42740_, zombie.m_6844_(EquipmentSlot.HEAD).m_41720_(), "own helmet back");
            assertTrue(zombie.m_6844_(EquipmentSlot.CHEST).m_41619_());
            assertEquals(Items.f_42740_, invader.m_6844_(EquipmentSlot.HEAD).m_41720_(), "invasion slot untouched");
            assertTrue(invader.m_6844_(EquipmentSlot.CHEST).m_41619_());

            day(10);
            Zombie armed = summon(null);
            host.tick(102);
            assertTrue(inventory(armed).contains("solsanor:copper_sword"));
            // This toggles weapon grants off: the granted sword must leave the inventory while the
            // totem, not granted as a weapon, stays.
            host.command("/solsanor enable weapon_enable");
            host.tick(102);
            List<String> inv = inventory(armed);
            assertFalse(inv.contains("solsanor:copper_sword"), inv.toString());
            assertTrue(inv.contains("minecraft:totem_of_undying"), "ungranted items stay: " + inv);
        } finally {
            // Restores the toggle only if the test stopped while it was off, then reissues the
            // equip command, so a failure here does not leave the shared host changed for the
            // other tests.
            if (!com.solsanor.config.ConfigData.isModeEnable("weapon_enable")) host.command("/solsanor enable weapon_enable");
            host.command("/solsanor day equip 10 2147483647");
        }
    }
}
