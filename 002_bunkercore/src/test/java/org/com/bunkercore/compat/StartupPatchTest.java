/*
 * Tests CityCompatibilityPlugin, the Mixin config plugin, in a launch built by hand. Mods with
 * exact versions go into ModList, two other mods' Mixin configs are planted in Mixin's config
 * registry through reflection, and a JEI overlay class is generated with ASM. onLoad then runs the
 * startup patches, which drop named mixins from those configs. shouldApplyMixin is then asked
 * about the plugin's own mixins. All of this state is static and shared by both tests.
 */
package org.com.bunkercore.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.transformer.Config;

/** The mixin config plugin runs the startup patches, which withhold other mods' mixins for exact versions. */
class StartupPatchTest {
    static final CityCompatibilityPlugin PLUGIN = new CityCompatibilityPlugin();
    /**
     * These are the planted configs, kept so that their client mixin lists can be read after
     * onLoad.
     */
    static Object chloride, particles;

    /** A Mixin config as Mixin would have discovered it, not yet prepared. */
    @SuppressWarnings("unchecked")
    static Object discover(String name, String... clientMixins) throws Exception {
        // The class is loaded by name and built through its declared constructor with access
        // forced, because the test cannot name or construct it directly.
        Class<?> type = Class.forName("org.spongepowered.asm.mixin.transformer.MixinConfig");
        Constructor<?> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        Object config = make.newInstance();
        Field list = type.getDeclaredField("mixinClassesClient");
        list.setAccessible(true);
        // The list is a mutable ArrayList because the patches remove entries from it in place.
        list.set(config, new ArrayList<>(List.of(clientMixins)));
        // Putting the wrapped config into Config.allConfigs under its file name lets the patches
        // find it as if Mixin had discovered it.
        Field all = Config.class.getDeclaredField("allConfigs");
        all.setAccessible(true);
        Constructor<Config> wrap = Config.class.getConstructor(type);
        ((Map<String, Config>) all.get(null)).put(name, wrap.newInstance(config));
        return config;
    }

    static Object clientMixins(Object config) throws Exception {
        Field list = config.getClass().getDeclaredField("mixinClassesClient");
        list.setAccessible(true);
        return list.get(config);
    }

    /** JEI's overlay in the IconButton layout, placed where the class loader finds it. */
    static void jeiOverlay() throws Exception {
        // Flags 0 compute no frames or stack sizes. None are needed, because the class only
        // declares fields and abstract methods with no code.
        ClassWriter w = new ClassWriter(0);
        w.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "mezz/jei/gui/overlay/IngredientListOverlay", null, "java/lang/Object", null);
        w.visitField(Opcodes.ACC_PRIVATE, "configButton", "Lmezz/jei/gui/elements/IconButton;", null, null);
        w.visitField(Opcodes.ACC_PRIVATE, "searchField", "Lmezz/jei/gui/input/GuiTextFieldFilter;", null, null);
        w.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "drawScreen", "(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/GuiGraphics;IIF)V", null, null);
        w.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "drawTooltips", "(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/GuiGraphics;II)V", null, null);
        // The class file goes under the code-source folder of the test classes, so the test class
        // loader resolves mezz.jei.gui.overlay.IngredientListOverlay from there.
        Path root = Path.of(StartupPatchTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path file = root.resolve("mezz/jei/gui/overlay/IngredientListOverlay.class");
        Files.createDirectories(file.getParent());
        Files.write(file, w.toByteArray());
    }

    @BeforeAll
    static void loadMods() throws Exception {
        for (String[] mod : new String[][] {{"chloride", "1.8.1"}, {"asyncparticles", "20.1.4.0-beta.2"}, {"particlerain", "4.0.3"},
                {"create", "0.5.1.f"}, {"superbwarfare", "0.8.9.1"}}) ModList.get().addMod(mod[0], mod[1]);
        // The ModList entries, the JEI class and both configs must exist before onLoad runs the
        // patches.
        jeiOverlay();
        chloride = discover("chloride.mixin.json", "jei_rei_emi.JeiOverlayMixin", "jei_rei_emi.KeepMixin");
        particles = discover("forge-asyncparticles-common.mixins.json", "compat.particlerain_create.MixinParticleSpawner", "compat.OtherMixin");
        PLUGIN.onLoad("org.com.bunkercore.mixin");
    }

    static boolean applies(String mixin) {
        // The target name is fixed, so only the mixin class name under the plugin's package varies
        // between checks.
        return PLUGIN.shouldApplyMixin("any.Target", "org.com.bunkercore.mixin." + mixin);
    }

    @Test
    void pluginWithholdsReplacedMixinsAndTurnsOnItsBridges() throws Exception {
        // onLoad removed JeiOverlayMixin and MixinParticleSpawner from the other mods' configs and
        // left their remaining entries. The bridge mixins replacing them now apply.
        assertEquals(List.of("jei_rei_emi.KeepMixin"), clientMixins(chloride));
        assertEquals(List.of("compat.OtherMixin"), clientMixins(particles));
        assertTrue(applies("ChlorideJeiCompatibilityMixin"));
        assertTrue(applies("ParticleRainCreateCompatibilityMixin"));
        assertFalse(applies("TaczBulletHoleCompatibilityMixin"));
        assertFalse(applies("SuperbModelReloadCompatibilityMixin"), "only 0.8.9.2");
        assertTrue(applies("LevelRendererSkyMixin"), "own mixins apply");
        // A second onLoad must leave the already filtered lists as they are.
        PLUGIN.onLoad("org.com.bunkercore.mixin");
        assertEquals(List.of("jei_rei_emi.KeepMixin"), clientMixins(chloride), "patches run once");
    }

    @Test
    void versionGatesAndLayoutChecks() {
        // Before bookshelf, c2me and embeddium are in ModList, their gated mixins stay off.
        assertFalse(applies("C2meStorageWakeupMixin"));
        assertFalse(applies("BookshelfNbtSafetyMixin"));
        ModList.get().addMod("bookshelf", "20.1.10");
        ModList.get().addMod("c2me_rewrites_chunkio", "0.2.0+alpha.12");
        ModList.get().addMod("embeddium", "0.3.30+mc1.20.1");
        assertTrue(applies("BookshelfNbtSafetyMixin"));
        // Setting the property to TRUE switches the bookshelf mixin off even with a matching
        // version.
        System.setProperty("bunkercore.disableBookshelfNbtSafety", "TRUE");
        assertFalse(applies("BookshelfNbtSafetyMixin"));
        assertFalse(applies("C2meStorageWakeupMixin"), "unverified version");
        assertFalse(applies("EmbeddiumCityUploadMixin"), "unverified version");
        assertFalse(applies("CityChunkUploadMixin"), "renderer has its own scheduling");
        assertFalse(applies("MaidRainThreadCompatibilityMixin"));

        // filterLegacyRegistryMixins returns a new list without the six registry entries and
        // leaves the input at seven. Given the list minus its first entry, it throws
        // IllegalStateException, so all six names are expected together.
        List<String> lightspeed = new ArrayList<>(List.of("registry.ObjectHolderRegistryMixin", "registry.ObjectHolderRefMixin",
                "registry.RegistryObjectAccessor", "registry.RegistryObjectHolderMixin", "registry.GameDataMixin",
                "registry.DeferredRegisterMixin", "render.Kept"));
        assertEquals(List.of("render.Kept"), StartupCompatibilityPatches.filterLegacyRegistryMixins(lightspeed));
        assertEquals(7, lightspeed.size());
        assertThrows(IllegalStateException.class, () -> StartupCompatibilityPatches.filterLegacyRegistryMixins(lightspeed.subList(1, 7)));
        // Null class data counts as neither layout.
        assertFalse(StartupCompatibilityPatches.hasModernJeiButton(null));
        assertFalse(StartupCompatibilityPatches.hasLazyRendererProvider(null));
    }
}
