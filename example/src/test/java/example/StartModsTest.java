/*
 * Checks that the host loads bunkercore and solsanor and what their setup puts into the game. A
 * single host is started for the class, and each test inspects global state afterwards:
 * registries, key names, configs, command replies and the client sky renderers. The host posts the
 * renderer, overlay and creative-tab events once and keeps nothing of them. To see what solsanor
 * adds, the tests post fresh instances to solsanor's mod bus and read what the listeners left in
 * them. The blood-moon check writes the shared AllSyncValue.Instance.mode and sets it back to TIME
 * before finishing.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.client.render.entity.render.MultiBlockMeteorRenderer;
import com.solsanor.client.render.entity.render.ZombieRenderer;
import com.solsanor.client.render.hud.ScreenLabelHud;
import com.solsanor.client.render.hud.WeatherScreenEffects;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.level.register.RegisterDamageTypes;
import com.solsanor.level.register.RegisterEntity;
import com.solsanor.level.register.entity.OverrideMirageZombie;
import com.solsanor.utils.type.ModeEventType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.com.bunkercore.capability.BunkerCoreRegistry;
import org.com.bunkercore.client.SkyRendererManager;
import org.com.bunkercore.packer.PackerRegistry;
import org.com.bunkercore.talent.TalentEditPermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Both mods started by the host, and what their starts put into the game. */
class StartModsTest {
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

    /**
     * Every id checked in this class lives in the solsanor namespace, including the creative tab
     * and the damage types.
     */
    private static ResourceLocation rl(String path) { return new ResourceLocation("solsanor", path); }

    /** bunkercore: configs first, the money component, the channel with the talent actions, the talent key. */
    @Test
    void bunkercoreStartJoinsConfigMoneyNetworkAndKey() {
        assertTrue(host.isLoaded("bunkercore"), host.notes().toString());
        // The config file exists only if bunkercore's config step ran and wrote it into the test
        // run directory.
        assertTrue(Files.isRegularFile(runDir.resolve("config/bunkercore/bunkercore.json5")));
        // the money component reads its range from the loaded config; registered before that it is dropped
        assertTrue(BunkerCoreRegistry.isValuedComponent("money"));
        List<String> money = host.command("/money get");
        // The pattern "(?s).*\\d.*" accepts any reply that contains a digit anywhere. (?s) lets it
        // match across line breaks.
        assertTrue(money.stream().anyMatch(s -> s.matches("(?s).*\\d.*")), money.toString());
        assertTrue(host.keyNames().contains("key.bunkercore.open_talent_tree"), host.keyNames().toString());
        // the edit state goes to the client as a UniversalPacket on bunkercore:main, handled by a talent action
        host.command("/talentedit on");
        host.tick(1);
        assertTrue(TalentEditPermission.isAllowed());
        host.command("/talentedit off");
        host.tick(1);
        assertFalse(TalentEditPermission.isAllowed());
        host.tick(40); // the talent tick handlers and sync run without failing
        // Only errors that mention bunkercore fail this test. Errors from solsanor are checked in
        // the next test.
        assertEquals(List.of(), host.drainErrors().stream().filter(e -> e.contains("bunkercore")).toList());
    }

    /** solsanor: common setup (config structure, network) and client setup (sky, renderers, keys, overlays). */
    @Test
    void solsanorStartJoinsSetupAndClientRegistrations() {
        assertTrue(host.isLoaded("solsanor"), host.notes().toString());
        assertNotNull(PackerRegistry.getInstance().getStructure("solsanor_config"));
        // the solsanor channel carries the day sync the server sends every max_time ticks
        host.tick(60);
        // Errors whose text contains ".mixin." are excluded. Any other error fails the test, and
        // the message explains the exclusion.
        assertEquals(List.of(), host.drainErrors().stream().filter(e -> !e.contains(".mixin.")).toList(),
                "failures other than those of mixins, which are not applied here");
        // client setup registered the blood-moon sky and its client-tick switch; at a blood-moon night
        // (set here between ticks, as the server's calendar would) the client tick turns it on
        host.overworld().setDayTime(18000L);
        host.tick(1);
        AllSyncValue.Instance.mode = ModeEventType.BLOOD;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The lookup matches the renderer by its simple class name on the dimension key
        // Level.f_46428_.
        assertTrue(SkyRendererManager.getApplicableRenderers(Level.f_46428_).stream()
                .anyMatch(r -> r.getClass().getSimpleName().equals("BloodMoonSkyRenderer")));
        // Setting the mode back to TIME and posting again checks that the renderer is removed. It
        // also leaves the shared mode as other code expects it.
        AllSyncValue.Instance.mode = ModeEventType.TIME;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertTrue(SkyRendererManager.getApplicableRenderers(Level.f_46428_).isEmpty());

        assertTrue(host.keyNames().containsAll(List.of("key.solsanor.config_screen", "key.solsanor.render_batch_screen")),
                host.keyNames().toString());
        // the host posts these once and keeps nothing of them; posting again shows what solsanor registers
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        host.modBus("solsanor").post(renderers);
        Map<EntityType<?>, EntityRendererProvider<?>> byType = renderers.getRenderers();
        assertTrue(byType.keySet().containsAll(List.of(EntityType.f_20501_, RegisterEntity.OVERRIDE_MIRAGE_ZOMBIE.get(),
                RegisterEntity.MULTI_BLOCK_METEOR.get(), RegisterEntity.FISHING_HOOK.get(), RegisterEntity.ZOMBIE_SPLASH_POTION.get(),
                RegisterEntity.ZOMBIE_TIPPED_ARROW.get())), byType.toString());
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
        host.modBus("solsanor").post(overlays);
        assertTrue(overlays.getOverlays().containsValue(ScreenLabelHud.OVERLAY));
        assertTrue(overlays.getOverlays().containsValue(WeatherScreenEffects.OVERLAY));
    }

    /** solsanor's content: every piece of content by its id, and the items where the creative tabs put them. */
    @Test
    void solsanorContentIsFoundByIdAndInTabs() {
        // Missing ids are collected rather than asserted one by one, so a single failure lists all
        // of them.
        List<String> missing = new ArrayList<>();
        check(missing, ForgeRegistries.ITEMS, "copper_helmet", "copper_chestplate", "copper_leggings", "copper_boots",
                "copper_sword", "copper_pickaxe", "copper_axe", "copper_shovel", "copper_hoe", "chainmail_sword");
        check(missing, ForgeRegistries.MOB_EFFECTS, "blood_moon_boost", "blood_moon_curse");
        check(missing, ForgeRegistries.ENCHANTMENTS, "gun_protect");
        check(missing, ForgeRegistries.ENTITY_TYPES, "multi_block_meteor", "override_mirage_zombie", "fishing_hook",
                "zombie_splash_potion", "zombie_tipped_arrow");
        check(missing, ForgeRegistries.ATTRIBUTES, "xray_follow_range", "build_speed", "breaker_speed");
        check(missing, ForgeRegistries.MEMORY_MODULE_TYPES, "target_block_pos", "target_block_pos_arrmor", "attack_target_block_pos");
        // ForgeRegistries.get may return null here, and check then counts every id it was given as
        // missing.
        check(missing, ForgeRegistries.get(Registries.f_256952_), "end_of_days_wasteland", "frozen_deadland");
        // Damage types are read from the level's registry access, not from a Forge registry.
        Registry<DamageType> damage = host.overworld().m_9598_().m_175515_(Registries.f_268580_);
        for (String id : List.of("acid_rain", "override_mirage")) if (!damage.m_7804_(rl(id))) missing.add("damage_type " + id);
        assertEquals(List.of(), missing);
        // The source built by RegisterDamageTypes.acidRain must be of the ACID_RAIN type.
        assertTrue(RegisterDamageTypes.acidRain(host.overworld()).m_276093_(RegisterDamageTypes.ACID_RAIN));

        // the three attributes are on every living type, so a plain zombie has them
        Zombie zombie = EntityType.f_20501_.m_20615_(host.overworld());
        // A zombie built with m_20615_ is never added to the level, yet it still carries the three
        // attributes.
        for (String id : List.of("xray_follow_range", "build_speed", "breaker_speed"))
            assertNotNull(zombie.m_21051_(ForgeRegistries.ATTRIBUTES.getValue(rl(id))), id);
        // the mirage zombie has its own attribute map
        OverrideMirageZombie mirage = RegisterEntity.OVERRIDE_MIRAGE_ZOMBIE.get().m_20615_(host.overworld());
        // A fresh mirage zombie reads 1000 from m_21233_, which shows that its attribute map is
        // not the plain zombie's.
        assertEquals(1000.0D, mirage.m_21233_(), 1e-6);

        CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(rl("solsanor_tab"));
        assertNotNull(tab);
        // Ten entries, the same count as the ten item ids checked at the top of this test.
        assertEquals(10, tab.m_260957_().size());

        // combat tab with its vanilla anchors: the armour set in head-to-feet order before its anchor,
        // the copper sword after the stone sword and the chainmail sword before the iron sword
        List<Item> combat = tabItems(CreativeModeTabs.f_256797_, Items.f_42425_, Items.f_42383_, Items.f_42464_);
        assertEquals(List.of("stone_sword", "copper_sword", "chainmail_sword", "iron_sword", "copper_helmet",
                "copper_chestplate", "copper_leggings", "copper_boots", "chainmail_helmet"), paths(combat));
        List<Item> tools = tabItems(CreativeModeTabs.f_256869_, Items.f_42426_, Items.f_42427_, Items.f_42428_, Items.f_42429_);
        assertEquals(List.of("stone_shovel", "copper_shovel", "stone_pickaxe", "copper_pickaxe", "stone_axe", "copper_axe",
                "stone_hoe", "copper_hoe"), paths(tools));
    }

    private static void check(List<String> missing, IForgeRegistry<?> registry, String... ids) {
        // A null registry counts every id as missing instead of throwing.
        for (String id : ids) if (registry == null || !registry.containsKey(rl(id))) missing.add(id);
    }

    /** Posts the tab's build event, as the host does, over the vanilla entries around the anchors. */
    private static List<Item> tabItems(ResourceKey<CreativeModeTab> key, Item... vanilla) {
        // The entries start as the vanilla anchors only. After the post, the list comes back in
        // entry order, so insertion positions can be compared.
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
        for (Item item : vanilla) event.getEntries().put(new ItemStack(item), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        host.modBus("solsanor").post(event);
        List<Item> items = new ArrayList<>();
        event.getEntries().forEach(e -> items.add(e.getKey().m_41720_()));
        return items;
    }

    private static List<String> paths(List<Item> items) {
        List<String> out = new ArrayList<>();
        // Only the path of each key is kept, so both vanilla and solsanor items compare by bare
        // name.
        for (Item item : items) out.add(ForgeRegistries.ITEMS.getKey(item).m_135815_());
        return out;
    }
}
