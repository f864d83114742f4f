/*
 * Checks solsanor's hooks into the TACZ, YWZJ vehicle, ZombieAnimals and boss mods. The same game
 * moments are played in two runs: once in this process with the four mods marked as loaded, and
 * once in a child JVM where they are not. playCompatMoments records each outcome in an ordered
 * map. The in-process test reads that map directly. The child process writes its toString to a
 * file, which hooksAreSkippedWithoutTheirMods then searches for "key=value" pieces. The four mods
 * must be added to ModList before the host starts, which is why start does that first.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eodbosses.dragon.DragonFaction;
import com.eodbosses.integration.BossRuntime;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.level.register.RegisterEnchantments;
import com.solsanor.utils.type.ModeEventType;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.ywzj.vehicle.custom.CommonAssetsManager;
import org.ywzj.vehicle.custom.vehicle.BaseVehicleData;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;

/**
 * TACZ guns, the YWZJ vehicle, ZombieAnimals and the boss mod. Here ModList says tacz, ywzj_vehicle,
 * zombieanimals and eodbosses are loaded before the host starts; the other mods' own parts (their events, the
 * vehicle definition from YWZJ's assets, ZombieAnimals' entity types, the boss mod's moon and faction) are played
 * by the stand-ins. ModList is per process, so the run without those mods is a second JVM ({@link #main}).
 */
class CompatTest {
    /**
     * main checks these same names to be sure that none of them is marked loaded in the child
     * process.
     */
    static final String[] OPTIONAL_MODS = {"tacz", "ywzj_vehicle", "zombieanimals", "eodbosses"};
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        // Each mod is marked loaded at version 1.0.0 before the host starts, so the mod's
        // load-time checks already see them.
        for (String mod : OPTIONAL_MODS) ModList.get().addMod(mod, "1.0.0");
        host = ExampleHost.start(runDir, "Dev");
        BloodMoonTest.useConfigTemplate(host);
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    /** A plain animal of a vanilla creature type. */
    static final class Beast extends Animal {
        @SuppressWarnings({"unchecked", "rawtypes"})
        Beast(Level level) { super((EntityType) EntityType.f_20510_, level); }
    }

    /** The ZBL-08A as YWZJ builds it from its assets: two seats. */
    static final class Zbl extends AbstractVehicle {
        /**
         * The id "rvp:zbl08a" is the same key that installOtherModsContent stores the vehicle data
         * under. Through that data, construct returns this class.
         */
        static final EntityType<Zbl> TYPE = new EntityType<>("rvp:zbl08a", null, MobCategory.MISC, EntityDimensions.m_20398_(3F, 2F));

        Zbl(Level level) {
            super(TYPE, level);
            // Two seats are added here. drivenByZombie can only become true if a zombie can take
            // one of them.
            seats.add(new Seat());
            seats.add(new Seat());
        }
    }

    static Zombie zombie(ServerLevel level, double x, double z) {
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        // The zombie is placed at height 64, just above the floor layer that playCompatMoments
        // lays at 63.
        zombie.m_6034_(x, 64, z);
        level.m_7967_(zombie);
        return zombie;
    }

    /** What the other mods' content would be: YWZJ's ZBL definition and ZombieAnimals' zombie form of the beast. */
    static void installOtherModsContent() {
        // The entry is put straight into the vehicle data map, so the ZBL days find a definition
        // for rvp:zbl08a just as they would from YWZJ's assets.
        CommonAssetsManager.vehicleDataManager().getVehicleData().put(new ResourceLocation("rvp", "zbl08a"), new BaseVehicleData() {
            @Override
            public AbstractVehicle construct(ServerLevel level, Vec3 position, float yRot, float xRot) {
                return new Zbl(level);
            }
        });
        // The entity type is registered under the zombieanimals namespace. beastRoseAsZombie finds
        // the risen beast only by that namespace.
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("zombieanimals", "zombie_pig"),
                new EntityType<Zombie>("zombieanimals:zombie_pig", Zombie::new, MobCategory.MONSTER, EntityDimensions.m_20398_(0.9F, 0.9F)));
    }

    /** Plays the same game moments with or without the optional mods and tells what became of each. */
    static Map<String, Object> playCompatMoments(ExampleHost host) {
        // A LinkedHashMap keeps the keys in insertion order, so the child process writes its
        // results in a fixed order of "key=value" pairs.
        Map<String, Object> seen = new LinkedHashMap<>();
        ServerLevel level = host.overworld();
        installOtherModsContent();
        // This lays a 121 × 121 layer at height 63, from −60 to 60 on both axes, with update flag
        // 3. The player and the spawned entities stand on it.
        for (int x = -60; x <= 60; x++) for (int z = -60; z <= 60; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        host.player().m_6034_(0.5, 64, 0.5);

        // a zombie's gun hurts another zombie
        Zombie shooter = zombie(level, 3, 3);
        Zombie other = zombie(level, 5, 3);
        // The event has no first argument, with one zombie as the target and the other as the
        // shooter. It is only cancelled when the TACZ hook is active.
        EntityHurtByGunEvent.Pre sameType = new EntityHurtByGunEvent.Pre(null, other, shooter, 5F);
        MinecraftForge.EVENT_BUS.post(sameType);
        seen.put("zombieOnZombieCancelled", sameType.isCanceled());

        // a zombie kills a beast
        Animal beast = new Beast(level);
        beast.m_6034_(8, 64, 8);
        level.m_7967_(beast);
        // Setting the chance to 1 makes the conversion certain, so the result depends only on
        // whether the hook runs.
        com.solsanor.config.ConfigData.commonConfigData.commonFloat.get("zombieanimals_chance").value = 1.0F;
        // A hit of 1000 from a source built with the zombie is meant to kill the beast in one
        // blow. The one tick after it lets the new entity join the level.
        beast.m_6469_(level.m_269111_().m_269333_(shooter), 1000F);
        host.tick(1);
        // The registry key is looked up twice because an unregistered type gives null. The null
        // check avoids a NullPointerException and counts that case as no match.
        seen.put("beastRoseAsZombie", level.m_8583_().stream().anyMatch(e -> e.m_6095_() != null
                && "zombieanimals".equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).m_135827_())));

        // the boss holds a dragon moon
        BossRuntime.setTemporaryMoon(level, true);
        // One tick under the boss's moon, and one tick after it ends, give the mode a chance to
        // follow the moon each way.
        host.tick(1);
        seen.put("modeUnderDragonMoon", AllSyncValue.Instance.mode.name());
        BossRuntime.setTemporaryMoon(level, false);
        host.tick(1);
        seen.put("modeAfterDragonMoon", AllSyncValue.Instance.mode.name());

        // the ZBL days
        host.command("/solsanor daysystem set 90");
        // Day 90 together with 250 ticks gives the scheduler time to spawn the ZBL on those days.
        // Vehicles are then counted by class.
        host.tick(250);
        List<Entity> vehicles = new ArrayList<>();
        for (Entity e : level.m_8583_()) if (e instanceof Zbl) vehicles.add(e);
        seen.put("vehicles", vehicles.size());
        // A vehicle counts as driven when any entry that its m_20197_ call returns is a Zombie.
        seen.put("drivenByZombie", vehicles.stream().anyMatch(v -> v.m_20197_().stream().anyMatch(p -> p instanceof Zombie)));
        return seen;
    }

    @Test
    void gunHurtRulesApplyWithTacz() {
        ServerLevel level = host.overworld();
        Zombie shooter = zombie(level, 10, 10);
        Zombie other = zombie(level, 12, 10);
        EntityHurtByGunEvent.Pre zombieHit = new EntityHurtByGunEvent.Pre(null, other, shooter, 5F);
        MinecraftForge.EVENT_BUS.post(zombieHit);
        assertTrue(zombieHit.isCanceled(), "no same-type friendly fire");

        ItemStack chest = new ItemStack(Items.f_42740_);
        // The GUN_PROTECT enchantment at level 2 cuts a 10 hit to 9, which is 10 %. The assertion
        // below checks that value through getBaseAmount.
        chest.m_41663_(RegisterEnchantments.GUN_PROTECT.get(), 2);
        host.player().m_8061_(EquipmentSlot.CHEST, chest);
        EntityHurtByGunEvent.Pre hit = new EntityHurtByGunEvent.Pre(null, host.player(), shooter, 10F);
        MinecraftForge.EVENT_BUS.post(hit);
        assertFalse(hit.isCanceled());
        assertEquals(9F, hit.getBaseAmount(), 1e-4, "gun protect II takes 10 %");
        // A second shot straight after the first falls within the 20 ticks of gun invulnerability
        // that level 2 gives, so it is cancelled.
        EntityHurtByGunEvent.Pre again = new EntityHurtByGunEvent.Pre(null, host.player(), shooter, 10F);
        MinecraftForge.EVENT_BUS.post(again);
        assertTrue(again.isCanceled(), "within the 20 gun-invulnerability ticks of two levels");
        // After 21 ticks the invulnerability window is over. Emptying the chest slot then removes
        // the reduction, so a full 10 gets through.
        host.tick(21);
        host.player().m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        EntityHurtByGunEvent.Pre later = new EntityHurtByGunEvent.Pre(null, host.player(), shooter, 10F);
        MinecraftForge.EVENT_BUS.post(later);
        assertFalse(later.isCanceled());
        assertEquals(10F, later.getBaseAmount(), 1e-4);

        // Once both the shooter and the player have joined the faction, the hook treats the shot
        // as friendly fire and cancels it.
        DragonFaction.join(shooter);
        DragonFaction.join(host.player());
        EntityHurtByGunEvent.Pre friendly = new EntityHurtByGunEvent.Pre(null, host.player(), shooter, 10F);
        MinecraftForge.EVENT_BUS.post(friendly);
        assertTrue(friendly.isCanceled(), "the boss mod's faction does not hurt itself");

        GunFireEvent fire = new GunFireEvent(shooter, ItemStack.f_41583_);
        MinecraftForge.EVENT_BUS.post(fire);
        assertFalse(fire.isCanceled(), "zombie guns fire while spawn_tacz_enable is on");
        // The switch starts on, and this command turns it off. The finally block turns it back on,
        // even if the assertion fails, so tests that run later still see it on.
        host.command("/solsanor enable spawn_tacz_enable");
        try {
            GunFireEvent off = new GunFireEvent(shooter, ItemStack.f_41583_);
            MinecraftForge.EVENT_BUS.post(off);
            assertTrue(off.isCanceled(), "switched off, zombie shots are cancelled");
        } finally {
            host.command("/solsanor enable spawn_tacz_enable");
        }
    }

    @Test
    void vehicleAnimalsAndBossHooksRunWithTheirMods() {
        Map<String, Object> seen = playCompatMoments(host);
        assertEquals(true, seen.get("zombieOnZombieCancelled"), seen.toString());
        assertEquals(true, seen.get("beastRoseAsZombie"), seen.toString());
        assertEquals(ModeEventType.BLOOD.name(), seen.get("modeUnderDragonMoon"), seen.toString());
        assertTrue(!ModeEventType.BLOOD.name().equals(seen.get("modeAfterDragonMoon")), seen.toString());
        assertEquals(1, seen.get("vehicles"), seen.toString());
        assertEquals(true, seen.get("drivenByZombie"), seen.toString());
        List<String> errors = host.drainErrors().stream().filter(e -> !e.startsWith("Client")).toList();
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void hooksAreSkippedWithoutTheirMods() throws IOException, InterruptedException {
        // The child process runs this class's main with a folder of its own and a result file. Its
        // merged stdout and stderr go to absent.log, which is used as the failure message if it
        // exits with a non-zero code.
        Path out = runDir.resolve("absent.txt");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), CompatTest.class.getName(), runDir.resolve("absent").toString(), out.toString())
                .redirectErrorStream(true).redirectOutput(runDir.resolve("absent.log").toFile()).start();
        // The wait is limited to 120 seconds, so a child that never finishes fails this test
        // instead of blocking the whole test run.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "the second JVM finishes");
        assertEquals(0, process.exitValue(), Files.readString(runDir.resolve("absent.log")));
        String seen = Files.readString(out, StandardCharsets.UTF_8);
        assertTrue(seen.contains("zombieOnZombieCancelled=false"), seen);
        assertTrue(seen.contains("beastRoseAsZombie=false"), seen);
        // Without the boss mod's hook, the dragon moon must not put the mode into BLOOD. Any other
        // value passes this check.
        assertFalse(seen.contains("modeUnderDragonMoon=BLOOD"), seen);
        assertTrue(seen.contains("vehicles=0"), seen);
    }

    /** The run without the optional mods, in its own process: args are the run folder and the result file. */
    public static void main(String[] args) throws IOException {
        ExampleHost plain = ExampleHost.start(Path.of(args[0]), "Dev");
        BloodMoonTest.useConfigTemplate(plain);
        // Refusing to continue when a mod shows as loaded keeps a stray optional mod from quietly
        // turning this into the with-mods run. The exception makes the exit code non-zero.
        for (String mod : OPTIONAL_MODS) if (ModList.get().isLoaded(mod)) throw new IllegalStateException(mod + " loaded");
        Map<String, Object> seen = playCompatMoments(plain);
        plain.stop();
        Files.writeString(Path.of(args[1]), seen.toString(), StandardCharsets.UTF_8);
        // System.exit ends the JVM at once, with no wait for any threads the host may leave
        // running.
        System.exit(0);
    }
}
