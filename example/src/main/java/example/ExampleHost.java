/*
 * Runs load and then startServer for the mods listed in MODS, keeping their loading contexts, code
 * sources, key mappings and overlays in fields that later calls read. Loading initializes the
 * vanilla holder classes, constructs each mod and injects its subscribers, and posts registry,
 * setup, client registration and creative tab events to every mod bus in load order. It also fills
 * attributes, damage types, biomes and language from the mods' files. After start, command, tick
 * and pressKey post on the Forge bus, and drainOutput returns only what arrived since its last
 * call, using read marks kept in fields.
 */
package example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Plays Forge's loader, the integrated server and the client for both mods in one process, using the
 * stand-ins in stubs/. It does only the host's part: it constructs the @Mod classes, puts their
 * @Mod.EventBusSubscriber classes on their buses, posts the loading, server, tick and input events and
 * collects what the player is told. Nothing of the mods is called except through those events.
 */
public final class ExampleHost {
    /** The mods in load order: bunkercore is the library solsanor needs. */
    static final String[][] MODS = {
            {"bunkercore", "org.com.bunkercore.BunkerCore"},
            {"solsanor", "com.solsanor.Solsanor"},
    };

    /** Vanilla constant holders, loaded (and so registered) before any mod, as Minecraft's bootstrap does. */
    private static final String[] VANILLA = {
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.alchemy.Potions",
            "net.minecraft.world.item.CreativeModeTabs",
            "net.minecraft.world.entity.ai.memory.MemoryModuleType",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.damagesource.DamageTypes",
    };

    /**
     * An anonymous ProfilerFiller that overrides nothing, handed to each client reload listener
     * during load.
     */
    private static final ProfilerFiller PROFILER = new ProfilerFiller() {};
    /**
     * The action values posted in InputEvent.Key; pressKey posts one press and one release and
     * never a repeat.
     */
    private static final int GLFW_RELEASE = 0;
    private static final int GLFW_PRESS = 1;

    private final Path runDir;
    /**
     * Keyed by mod id in construction order; postToMods walks its values, so every mod event
     * reaches bunkercore's bus before solsanor's.
     */
    private final Map<String, FMLJavaModLoadingContext> contexts = new LinkedHashMap<>();
    /**
     * Each mod's jar or class folder, or null when its class has no code source; the subscriber,
     * data and language scans all read from these.
     */
    private final Map<String, URL> codeSources = new LinkedHashMap<>();
    private final List<String> notes = new ArrayList<>();
    /**
     * Filled once during load from the key mapping and overlay events; pressKey and renderHud use
     * them afterwards.
     */
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<String, net.minecraftforge.client.gui.overlay.IGuiOverlay> guiOverlays = new LinkedHashMap<>();
    /**
     * Client commands live here, apart from the server's dispatcher, and command checks this
     * dispatcher first.
     */
    private final CommandDispatcher<CommandSourceStack> clientDispatcher = new CommandDispatcher<>();
    private MinecraftServer server;
    private ServerLevel overworld;
    private ServerPlayer player;
    private Minecraft minecraft;
    private ClientLevel clientLevel;
    private ServerLevelData clientLevelData;
    private LocalPlayer localPlayer;
    /**
     * Lets stop run its steps only once.
     */
    private boolean stopped;
    /**
     * errors holds the failures not yet returned by drainErrors, while errorsSeen keeps every line
     * ever recorded, so a failure repeated on each tick is reported only on its first occurrence,
     * even after a drain.
     */
    private final List<String> errors = new ArrayList<>();
    private final Set<String> errorsSeen = new LinkedHashSet<>();

    // how far each place the player's messages collect has been read
    private int serverMessagesRead;
    private int clientMessagesRead;
    /**
     * chatRead is not a list index: it is one past the highest f_90786_ value taken from the chat
     * so far.
     */
    private int chatRead;
    /**
     * Compared by reference, so a title set again as a new but equal component is reported again.
     */
    private Component lastTitle;
    private Component lastSubtitle;

    /**
     * Stored absolute; the hash of this path's string is also the overworld seed, so the same
     * folder always gives the same seed.
     */
    private ExampleHost(Path runDir) { this.runDir = runDir.toAbsolutePath(); }

    /** Loads both mods, starts the integrated server with one operator player and joins it with the client. */
    public static ExampleHost start(Path runDir, String playerName) {
        // load must finish before startServer, because the server's events reach subscribers that
        // load put on the buses.
        ExampleHost host = new ExampleHost(runDir);
        host.load();
        host.startServer(playerName);
        return host;
    }

    // ---------------------------------------------------------------- loading (Forge's part)

    private void load() {
        try {
            Files.createDirectories(runDir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot make the run folder " + runDir, e);
        }
        // Set before any mod class is constructed, so mod code that asks FMLPaths for folders
        // during construction gets the run folder.
        FMLPaths.setRunFolder(runDir);
        ClassLoader loader = ExampleHost.class.getClassLoader();
        // Loading each holder class with initialization runs its static fields, which fills the
        // vanilla registries before the mods register into them; a holder that is absent is noted,
        // not fatal.
        for (String holder : VANILLA) {
            try {
                Class.forName(holder, true, loader);
            } catch (ClassNotFoundException e) {
                notes.add("vanilla holder " + holder + " is not in the stand-ins");
            }
        }
        // createAttributes later reads the supplier stored here for EntityType.f_20501_.
        DefaultAttributes.put(EntityType.f_20501_, Zombie.m_34328_().m_22265_());
        // the client exists before the mods load; the mods' client code finds it through Minecraft.getInstance
        minecraft = new Minecraft(runDir.toFile(), 854, 480);
        // solsanor's accessor mixin on ChatComponent (ChatComponentAccessor) is not applied here: the chat the Gui
        // holds implements it as the applied mixin would, over the component's own message list
        minecraft.f_91065_.setChat(new AccessibleChat());
        // nor is ZombieLightTextureAccessor on LightTexture: the game renderer's light texture implements it likewise
        minecraft.f_91063_.setLightTexture(new AccessibleLightTexture());

        // Construction follows the order of MODS, so bunkercore's constructor and subscribers are
        // in place before solsanor's run.
        for (String[] mod : MODS) construct(mod[0], mod[1], loader);

        // registry events: every registry, on each mod bus in load order, but biomes: a data registry that the
        // game gets no RegisterEvent for and fills from the data packs (fillBiomes)
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            if (!registry.getRegistryKey().equals(Registries.f_256952_)) postToMods(new RegisterEvent(registry));
        }
        // Capabilities, attributes, damage types and biomes come after all the registry events, so
        // the entries the mods registered exist when these are filled.
        postToMods(new RegisterCapabilitiesEvent());
        createAttributes();
        fillDamageTypes();
        fillBiomes();

        // Common setup goes before client setup, each posted to every mod bus in order.
        postToMods(new FMLCommonSetupEvent());
        postToMods(new FMLClientSetupEvent());

        // renderers and overlays are collected only: nothing is drawn here
        postToMods(new EntityRenderersEvent.RegisterRenderers());
        // Overlays and key mappings are read back from their events after posting and kept; shader
        // and reload listener events are posted as well, and each listener collected is reloaded
        // once, here, against minecraft.m_91098_().
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
        postToMods(overlays);
        guiOverlays.putAll(overlays.getOverlays());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        postToMods(keys);
        keyMappings.addAll(keys.getMappings());
        RegisterClientReloadListenersEvent reloadListeners = new RegisterClientReloadListenersEvent();
        postToMods(reloadListeners);
        RegisterShadersEvent shaders = new RegisterShadersEvent(minecraft.m_91098_());
        postToMods(shaders);
        for (SimplePreparableReloadListener<?> listener : reloadListeners.getListeners())
            listener.reload(minecraft.m_91098_(), PROFILER);

        // Vanilla tab keys go first, then every id in BuiltInRegistries.f_279662_; the
        // LinkedHashSet drops repeats, so each tab gets exactly one contents event.
        Set<ResourceKey<CreativeModeTab>> tabs = new LinkedHashSet<>(vanillaTabs());
        for (ResourceLocation id : BuiltInRegistries.f_279662_.m_6566_())
            tabs.add(ResourceKey.m_135785_(Registries.f_279569_, id));
        for (ResourceKey<CreativeModeTab> tab : tabs) postToMods(new BuildCreativeModeTabContentsEvent(tab));
        // The language is read last, once every mod has loaded.
        loadLanguage();
    }

    /** The client's language: every mod's assets/NS/lang/en_us.json into the current Language. */
    private void loadLanguage() {
        // putIfAbsent keeps keys already in the language, and for a key that both mods define, the
        // first code source in load order wins.
        Map<String, String> entries = Language.m_128107_().entries();
        for (URL location : codeSources.values()) {
            forEachResource(location, "assets/", "/lang/", (name, in) -> {
                // forEachResource matches only a prefix and a contained folder, so files for other
                // locales are filtered out here by the exact ending.
                if (!name.endsWith("/lang/en_us.json")) return;
                // Every value must be a JSON string; getAsString on a nested object or array
                // throws and aborts the load.
                JsonParser.parseReader(in).getAsJsonObject().entrySet()
                        .forEach(e -> entries.putIfAbsent(e.getKey(), e.getValue().getAsString()));
            });
        }
    }

    /** Constructs one @Mod class with its loading context current, then puts its subscribers on their buses. */
    private void construct(String modId, String className, ClassLoader loader) {
        Class<?> modClass;
        try {
            // Loaded without initialization, so a missing or broken class is only noted and the
            // mod is skipped; its static initializers run at construction.
            modClass = Class.forName(className, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            notes.add(modId + ": @Mod class " + className + " is not on the class path (" + e + "); mod not loaded");
            return;
        }
        Mod mod = modClass.getAnnotation(Mod.class);
        // A class that is present but lacks @Mod, or carries a different id, stops the whole load.
        if (mod == null || !mod.value().equals(modId))
            throw new IllegalStateException(className + " is not @Mod(\"" + modId + "\")");
        // With no code source, location stays null; scanning is then skipped, and the subscriber,
        // data and language lookups find nothing for this mod.
        CodeSource source = modClass.getProtectionDomain().getCodeSource();
        URL location = source == null ? null : source.getLocation();
        codeSources.put(modId, location);
        // the mod file's scan data (its classes' annotations), as Forge's discovery leaves it
        ModFileScanData scan = ModList.get().addMod(modId, "1.0.0").getOwningFile().getFile().getScanResult();
        try {
            // The directory or jar is scanned only when the scan data has no annotations yet.
            if (location != null && scan.getAnnotations().isEmpty()) scan.scan(Paths.get(location.toURI()));
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan " + location, e);
        }
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId);
        contexts.put(modId, context);
        // The context is current only for the constructor and the subscriber injection, so mod
        // code that asks for the current context during them gets this mod's; finally clears it
        // even when construction throws.
        FMLJavaModLoadingContext.setCurrent(context);
        try {
            modClass.getDeclaredConstructor().newInstance();
            injectSubscribers(context, subscribersOf(location, loader));
        } catch (ReflectiveOperationException e) {
            // newInstance wraps a constructor's exception in InvocationTargetException; an
            // unchecked cause is rethrown as it is, so the mod's own exception is what surfaces.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException("Constructing " + className + " failed", cause);
        } finally {
            FMLJavaModLoadingContext.setCurrent(null);
        }
    }

    /** Client and server run in one process: each subscriber goes on once, under the first dist it names. */
    private void injectSubscribers(FMLJavaModLoadingContext context, List<Class<?>> classes) {
        // Every client subscriber is injected before any server one, whatever their order in the
        // code source.
        List<Class<?>> client = new ArrayList<>();
        List<Class<?>> server = new ArrayList<>();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // The default value of Mod.EventBusSubscriber lists both dists and so contains CLIENT,
            // which puts such a subscriber on as client; only a class naming DEDICATED_SERVER
            // alone is injected as server.
            if (Arrays.asList(sub.value()).contains(Dist.CLIENT)) client.add(c);
            else server.add(c);
        }
        for (Class<?> c : client) inject(context, Dist.CLIENT, c);
        for (Class<?> c : server) inject(context, Dist.DEDICATED_SERVER, c);
    }

    private void inject(FMLJavaModLoadingContext context, Dist dist, Class<?> c) {
        try {
            // Injected one class at a time, so a class that fails to link is noted and the rest
            // still go on.
            AutomaticEventSubscriber.inject(context, dist, List.of(c));
        } catch (LinkageError e) {
            notes.add(context.getModId() + ": subscriber " + c.getName() + " could not be registered (" + e + ")");
        }
    }

    /** The @Mod.EventBusSubscriber classes in the jar or folder at the location. */
    private List<Class<?>> subscribersOf(URL location, ClassLoader loader) {
        List<Class<?>> found = new ArrayList<>();
        // Every class in the code source is loaded without initialization, only to read its
        // annotation.
        for (String name : classNames(location)) {
            try {
                Class<?> c = Class.forName(name, false, loader);
                if (c.getAnnotation(Mod.EventBusSubscriber.class) != null) found.add(c);
            } catch (ClassNotFoundException | LinkageError | RuntimeException e) {
                // a class that can't load is not a subscriber the host can put on a bus
            }
        }
        return found;
    }

    private static List<String> classNames(URL location) {
        List<String> names = new ArrayList<>();
        // A mod without a code source contributes no class names.
        if (location == null) return names;
        Path path;
        try {
            path = Paths.get(location.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad code source " + location, e);
        }
        try {
            // A folder is walked recursively; any other path is opened as a jar.
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    files.filter(p -> p.toString().endsWith(".class"))
                            .map(p -> path.relativize(p).toString().replace('\\', '/'))
                            .forEach(n -> addClassName(names, n));
                }
            } else {
                try (JarFile jar = new JarFile(path.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); )
                        addClassName(names, e.nextElement().getName());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        return names;
    }

    private static void addClassName(List<String> names, String entry) {
        // Skips non-class entries, everything under META-INF/, and module and package descriptors,
        // none of which load as ordinary classes.
        if (!entry.endsWith(".class") || entry.startsWith("META-INF/") || entry.endsWith("module-info.class")
                || entry.endsWith("package-info.class")) return;
        // For example, com/x/Y$Inner.class becomes com.x.Y$Inner, the binary name that
        // Class.forName accepts.
        names.add(entry.substring(0, entry.length() - ".class".length()).replace('/', '.'));
    }

    private void postToMods(Event event) {
        // The same event object goes to each bus in turn, so a later mod sees whatever earlier
        // mods added to it.
        for (FMLJavaModLoadingContext context : contexts.values()) context.getModEventBus().post(event);
    }

    /** Default attributes of the mods' entity types, then the attributes they add to every living type. */
    private void createAttributes() {
        // The two vanilla types' existing suppliers are seeded so that the modification event
        // covers them as well as the mods' new types.
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers = new LinkedHashMap<>();
        suppliers.put(EntityType.f_20501_, DefaultAttributes.m_22297_(EntityType.f_20501_));
        suppliers.put(EntityType.f_20532_, DefaultAttributes.m_22297_(EntityType.f_20532_));
        EntityAttributeCreationEvent creation = new EntityAttributeCreationEvent();
        postToMods(creation);
        // Each supplier from the creation event becomes a default and also joins the map, so the
        // modification event lists the mods' types too.
        creation.getAttributes().forEach((type, supplier) -> {
            DefaultAttributes.put(type, supplier);
            suppliers.put(type, supplier);
        });
        Map<EntityType<? extends LivingEntity>, Set<Attribute>> current = new LinkedHashMap<>();
        // Only the attribute sets, taken from each supplier's base values, are handed to the
        // modification event.
        suppliers.forEach((type, supplier) -> current.put(type, supplier.baseValues().keySet()));
        EntityAttributeModificationEvent modification = new EntityAttributeModificationEvent(current);
        postToMods(modification);
        // Additions are applied only after every mod has seen the event, and current is never
        // updated, so one mod's additions are not visible to another through it.
        modification.getAdded().forEach((type, added) -> added.forEach(a -> DefaultAttributes.add(type, a)));
    }

    /** Vanilla damage types and those of the mods' data packs (data/NS/damage_type/ID.json) in the registry access. */
    private void fillDamageTypes() {
        // Vanilla keys are registered first, so a data file with a vanilla id fails the
        // containment check below and cannot replace one.
        Registry<DamageType> registry = RegistryAccess.SHARED.m_175515_(Registries.f_268580_);
        for (ResourceKey<DamageType> key : DamageTypes.all()) {
            if (!registry.m_7804_(key.m_135782_()))
                Registry.register(registry, key.m_135782_(), new DamageType(key.m_135782_().m_135815_()));
        }
        forEachDataFile("/damage_type/", (rl, json) -> {
            // exhaustion defaults to 0.1 when a file leaves it out, while message_id is required:
            // a file without it throws on the null element and fails the load.
            float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.1F;
            // Among the mods' files, the first registered for an id wins, in load order.
            if (!registry.m_7804_(rl))
                Registry.register(registry, rl, new DamageType(json.get("message_id").getAsString(), exhaustion));
        });
    }

    /** The biomes of the mods' data packs (data/NS/worldgen/biome/ID.json) in the registry access. */
    private void fillBiomes() {
        Registry<Biome> registry = RegistryAccess.SHARED.m_175515_(Registries.f_256952_);
        // has_precipitation, temperature, downfall and effects must all be present; spawns and
        // generation settings are empty for every biome file, as they are in RegisterBiomes.biome.
        forEachDataFile("/worldgen/biome/", (rl, json) -> Registry.register(registry, rl, new Biome.BiomeBuilder()
                .m_264558_(json.get("has_precipitation").getAsBoolean())
                .m_47609_(json.get("temperature").getAsFloat())
                .m_47611_(json.get("downfall").getAsFloat())
                .m_47603_(effects(json.getAsJsonObject("effects")))
                .m_47605_(new MobSpawnSettings.Builder().m_48381_())
                .m_47601_(new BiomeGenerationSettings.PlainBuilder().m_255380_()).m_47592_()));
    }

    /** A biome file's colours; the game refuses one without all four. */
    private static BiomeSpecialEffects effects(JsonObject effects) {
        // Each colour is set only when its key exists; no default is put in for an absent one.
        BiomeSpecialEffects.Builder builder = new BiomeSpecialEffects.Builder();
        if (effects.has("fog_color")) builder.m_48019_(effects.get("fog_color").getAsInt());
        if (effects.has("water_color")) builder.m_48034_(effects.get("water_color").getAsInt());
        if (effects.has("water_fog_color")) builder.m_48037_(effects.get("water_fog_color").getAsInt());
        if (effects.has("sky_color")) builder.m_48040_(effects.get("sky_color").getAsInt());
        return builder.m_48018_();
    }

    /** Each mod's data/NS/FOLDER/ID.json, by its id NS:ID. */
    private void forEachDataFile(String folder, BiConsumer<ResourceLocation, JsonObject> action) {
        for (URL location : codeSources.values()) {
            forEachResource(location, "data/", folder, (name, in) -> {
                // ns is the path segment after data/:
                // data/solsanor/worldgen/biome/frozen_deadland.json gives solsanor.
                String ns = name.substring("data/".length(), name.indexOf('/', "data/".length()));
                // forEachResource only checked that the folder occurs somewhere in the path, so a
                // match that is not directly under data/NS is dropped here, such as
                // data/x/tags/damage_type/y.json.
                if (!name.startsWith("data/" + ns + folder)) return;
                // The id is what lies between the folder and .json, so the example above gives
                // solsanor:frozen_deadland, and a file in a subfolder keeps that subfolder in its
                // id.
                String id = name.substring(name.indexOf(folder) + folder.length(), name.length() - ".json".length());
                action.accept(new ResourceLocation(ns, id), JsonParser.parseReader(in).getAsJsonObject());
            });
        }
    }

    /**
     * Walks folders and jars the way classNames does; the action's reader is closed once it
     * returns, so the action must read all it needs before then.
     */
    private static void forEachResource(URL location, String prefix, String folder, BiConsumer<String, Reader> action) {
        if (location == null) return;
        try {
            Path path = Paths.get(location.toURI());
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        String name = path.relativize(p).toString().replace('\\', '/');
                        if (name.startsWith(prefix) && name.contains(folder) && name.endsWith(".json")) {
                            // Folder files are read as UTF-8, the same as the jar entries below.
                            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) { action.accept(name, r); }
                        }
                    }
                }
            } else {
                try (JarFile jar = new JarFile(path.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry entry = e.nextElement();
                        String name = entry.getName();
                        if (name.startsWith(prefix) && name.contains(folder) && name.endsWith(".json")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                // Only the entry's stream is closed, by the try once the action
                                // returns; the reader wrapped around it is not closed separately.
                                action.accept(name, new InputStreamReader(in, StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            // A URI or read failure on any mod's data stops the load.
            throw new IllegalStateException("Cannot read data of " + location, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<ResourceKey<CreativeModeTab>> vanillaTabs() {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>();
        // Every static ResourceKey field of CreativeModeTabs counts, private ones included through
        // setAccessible.
        for (Field f : net.minecraft.world.item.CreativeModeTabs.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != ResourceKey.class) continue;
            try {
                f.setAccessible(true);
                keys.add((ResourceKey<CreativeModeTab>) f.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    // ---------------------------------------------------------------- the integrated server and the client

    private void startServer(String playerName) {
        // Order: about-to-start hooks, the overworld, its load event, command registration and the
        // started hooks, so commands exist before the player joins.
        server = new MinecraftServer("world");
        net.minecraftforge.server.ServerLifecycleHooks.handleServerAboutToStart(server);
        // The run folder's path hash is the seed, so reruns in the same folder get the same
        // overworld.
        overworld = server.createLevel(Level.f_46428_, runDir.toString().hashCode());
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        // Registered on the server's own dispatcher, the same one that command sends non-client
        // lines to.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        net.minecraftforge.server.ServerLifecycleHooks.handleServerStarted(server);

        // The UUID is derived from OfflinePlayer: plus the name, the offline-mode scheme, so the
        // same name always maps to the same UUID.
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        player = new ServerPlayer(server, overworld, profile);
        // Level 4, the same level that playerSource and client command sources use.
        player.setPermissionLevel(4);
        server.m_6846_().placeNewPlayer(player);
        // the integrated server's connection: packets the client sends arrive from this player
        net.minecraftforge.network.simple.SimpleChannel.setClientPlayer(() -> player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));

        // the client joins: its own copy of the overworld and the local player in it
        clientLevelData = new ServerLevelData();
        // The client level gets its own ServerLevelData, which syncClientLevel copies into from
        // the overworld.
        clientLevel = new ClientLevel(Level.f_46428_, overworld.m_6042_(), clientLevelData, 0L);
        syncClientLevel();
        // The local player carries the same profile, and so the same UUID, as the server player.
        localPlayer = new LocalPlayer(clientLevel, profile);
        clientLevel.m_7967_(localPlayer);
        minecraft.setUser(new User(playerName, profile));
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = localPlayer;
        // Client commands are registered last, once the client's level and player are set.
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientDispatcher));
    }

    /** What the server tells the client each tick: the time of day and the weather. */
    private void syncClientLevel() {
        // Only the two times and the two weather flags are copied; any other level state keeps the
        // client's own values.
        clientLevelData.setGameTime(overworld.m_46467_());
        clientLevelData.setDayTime(overworld.m_46468_());
        ServerLevelData data = (ServerLevelData) overworld.m_6106_();
        clientLevelData.setRaining(data.isRaining());
        clientLevelData.setThundering(data.isThundering());
    }

    /**
     * Runs a command line as the player and returns what the player was told meanwhile. A line whose first word is
     * a client command runs on the client's dispatcher, as Forge does; any other goes to the server.
     */
    public List<String> command(String line) {
        // Drained first, so the returned list holds only the output this line caused.
        drainOutput();
        String text = line.startsWith("/") ? line.substring(1) : line;
        // Only the first word decides: for /foo bar, foo is looked up among the client
        // dispatcher's root children.
        String first = text.split(" ", 2)[0];
        if (clientDispatcher.getRoot().getChild(first) != null) {
            // The client source carries no server and no level argument; syntax and runtime
            // failures are both reported through it as text, so they come back from drainOutput
            // instead of escaping.
            CommandSourceStack source = new CommandSourceStack(localPlayer::m_213846_, localPlayer.m_20182_(), null, 4,
                    localPlayer.m_6302_(), localPlayer.m_5446_(), null, localPlayer);
            try {
                clientDispatcher.execute(text, source);
            } catch (CommandSyntaxException e) {
                source.m_81352_(Component.m_237113_(e.getMessage()));
            } catch (RuntimeException e) {
                source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            }
        } else {
            // Every other line runs on the server as the player's operator source.
            server.m_129892_().m_230957_(playerSource(), text);
        }
        return drainOutput();
    }

    /** The player's own command source: operator (level 4) at the player's position. */
    public CommandSourceStack playerSource() {
        // Built fresh on each call, so it holds the player's position at that moment.
        return new CommandSourceStack(player::m_213846_, player.m_20182_(), player.m_284548_(), 4,
                player.m_6302_(), player.m_5446_(), server, player);
    }

    /** n server ticks, each followed by a client tick. */
    public void tick(int n) {
        // Each server tick is followed by a client tick, so the sync at the end of the client tick
        // sees that server tick's time and weather.
        for (int i = 0; i < n; i++) {
            serverTick();
            clientTick();
        }
    }

    /**
     * Posts a tick or input event on the Forge bus. A listener that throws stops that event's remaining listeners
     * (as on Forge's bus); the host records the failure once and keeps ticking, so the run can go on.
     */
    private void post(Event event) {
        // Only the tick and key paths use post; load, startServer and stop post directly, so
        // failures there propagate.
        try {
            MinecraftForge.EVENT_BUS.post(event);
        } catch (RuntimeException | LinkageError e) {
            recordError(event.getClass().getSimpleName(), e);
        }
    }

    private void recordError(String where, Throwable e) {
        // The first stack frame is part of the line, so the same exception thrown from two places
        // counts as two distinct failures.
        StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
        String line = where + ": " + e + (at == null ? "" : " at " + at);
        if (errorsSeen.add(line)) errors.add(line);
    }

    /** Failures of listeners during ticks and key presses since the last call (each distinct one reported once). */
    public List<String> drainErrors() {
        // Copies and then clears the pending list; errorsSeen is left untouched, so a failure
        // already reported never returns.
        List<String> out = new ArrayList<>(errors);
        errors.clear();
        return out;
    }

    /** One server tick with Forge's tick events around it (one level, so its level events wrap the whole tick). */
    private void serverTick() {
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        // Levels are copied before the tick, so START and END events go to the same set of levels
        // even if the tick changes it.
        List<ServerLevel> levels = new ArrayList<>();
        server.m_129785_().forEach(levels::add);
        for (ServerLevel level : levels) post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
        try {
            // A failing server tick is recorded, and the END events are still posted.
            server.tickServer(() -> true);
        } catch (RuntimeException | LinkageError e) {
            recordError("server tick", e);
        }
        for (ServerLevel level : levels) post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        // Player tick events come START then END back to back after the level END events, with no
        // player update between them.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    private void clientTick() {
        try {
            // Queued client tasks run before the client tick events, so work queued during the
            // server tick is done by the time listeners see START.
            minecraft.runAllTasks();
        } catch (RuntimeException | LinkageError e) {
            recordError("client tasks", e);
        }
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        try {
            // The screen and level ticks share one catch, so a failing screen tick also skips the
            // level tick and the sync.
            if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
            if (clientLevel != null) {
                clientLevel.tick();
                syncClientLevel();
            }
        } catch (RuntimeException | LinkageError e) {
            recordError("client tick", e);
        }
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Presses the registered key mapping with that name (or whose name ends with ".NAME"), runs a client tick, releases it. */
    public List<String> pressKey(String name) {
        drainOutput();
        // The first registered mapping that matches wins: "jump" matches "key.jump" but not
        // "key.superjump", because the suffix must start at a dot.
        KeyMapping mapping = null;
        for (KeyMapping k : keyMappings) {
            if (k.getName().equals(name) || k.getName().endsWith("." + name)) {
                mapping = k;
                break;
            }
        }
        if (mapping == null) throw new IllegalArgumentException("No key mapping " + name + "; registered: " + keyNames());
        int key = mapping.getKey().m_84873_();
        // The key is held for exactly one client tick: set down, press event, tick, set up,
        // release event.
        KeyMapping.set(mapping.getKey(), true);
        post(new InputEvent.Key(key, 0, GLFW_PRESS, 0));
        clientTick();
        KeyMapping.set(mapping.getKey(), false);
        post(new InputEvent.Key(key, 0, GLFW_RELEASE, 0));
        // Returns the output of the press, the tick and the release together.
        return drainOutput();
    }

    /** One frame of the HUD: every registered overlay draws into the graphics, as Forge's gui does each frame. */
    public void renderHud(net.minecraft.client.gui.GuiGraphics graphics, float partialTick) {
        // A fresh gui each frame; overlays draw in registration order, all with the same width and
        // height.
        net.minecraftforge.client.gui.overlay.ForgeGui gui = new net.minecraftforge.client.gui.overlay.ForgeGui();
        int width = minecraft.m_91268_().m_85445_(), height = minecraft.m_91268_().m_85446_();
        for (net.minecraftforge.client.gui.overlay.IGuiOverlay overlay : guiOverlays.values())
            overlay.render(gui, graphics, partialTick, width, height);
    }

    /** The names of the key mappings the mods registered. */
    public List<String> keyNames() {
        List<String> names = new ArrayList<>();
        for (KeyMapping k : keyMappings) names.add(k.getName());
        return names;
    }

    /** The open screen's class name and title, or null. */
    public String screen() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) return null;
        String title = null;
        try {
            // The title is read by reflection; any failure leaves title null, and only the class
            // name is returned.
            Field f = Screen.class.getDeclaredField("f_96539_");
            f.setAccessible(true);
            Object value = f.get(screen);
            if (value instanceof Component c) title = c.getString();
        } catch (ReflectiveOperationException e) {
            // no title to show
        }
        // For example example.MyScreen "Settings"; an empty title is left out.
        return screen.getClass().getName() + (title == null || title.isEmpty() ? "" : " \"" + title + "\"");
    }

    /** Everything the player was told since the last drain: messages to both players, chat lines, titles. */
    public List<String> drainOutput() {
        List<String> out = new ArrayList<>();
        // Server and client messages are read from per-list indexes, so only entries added since
        // the last drain are returned.
        if (player != null) {
            List<Component> got = player.getReceivedMessages();
            for (; serverMessagesRead < got.size(); serverMessagesRead++) out.add(got.get(serverMessagesRead).getString());
        }
        if (localPlayer != null) {
            List<Component> got = localPlayer.getReceivedMessages();
            for (; clientMessagesRead < got.size(); clientMessagesRead++) out.add(got.get(clientMessagesRead).getString());
        }
        List<GuiMessage> chat = minecraft.f_91065_.m_93076_().allMessages();
        // readMark is fixed before the loop, so every line stamped at or after it is taken even
        // while chatRead moves; chatRead ends one past the stamp of the line read last, the one at
        // index 0.
        int readMark = chatRead;
        for (int i = chat.size() - 1; i >= 0; i--) {
            GuiMessage m = chat.get(i);
            if (m.f_90786_() >= readMark) {
                out.add(m.f_240363_().getString());
                chatRead = m.f_90786_() + 1;
            }
        }
        Component title = minecraft.f_91065_.getTitle();
        // A title is reported when it is non-null and a different object from last time; a cleared
        // title resets lastTitle, so the same object shown again after a clear is reported again.
        if (title != null && title != lastTitle) out.add("[title] " + title.getString());
        lastTitle = title;
        Component subtitle = minecraft.f_91065_.getSubtitle();
        if (subtitle != null && subtitle != lastSubtitle) out.add("[subtitle] " + subtitle.getString());
        lastSubtitle = subtitle;
        return out;
    }

    /** The player logs out and the server stops. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        // Client logout comes first, then the server player's logout and removal, then save and
        // unload of the levels, then the stopped hook.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().remove(player);
        // Every level is saved before any level is unloaded.
        for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Save(level));
        for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        net.minecraftforge.server.ServerLifecycleHooks.handleServerStopped(server);
        // The client's level and player are cleared on Minecraft, while this host's own fields
        // still hold them.
        minecraft.f_91073_ = null;
        minecraft.f_91074_ = null;
    }

    /** What the loader could not do (mods or subscribers it could not load). */
    public List<String> notes() { return List.copyOf(notes); }

    public MinecraftServer server() { return server; }

    public ServerLevel overworld() { return overworld; }

    public ServerPlayer player() { return player; }

    public Minecraft minecraft() { return minecraft; }

    public ClientLevel clientLevel() { return clientLevel; }

    public LocalPlayer localPlayer() { return localPlayer; }

    public boolean isLoaded(String modId) { return contexts.containsKey(modId); }

    public IEventBus modBus(String modId) {
        FMLJavaModLoadingContext context = contexts.get(modId);
        // Throws rather than returning null for a mod that did not load.
        if (context == null) throw new IllegalArgumentException("Mod " + modId + " is not loaded");
        return context.getModEventBus();
    }

    public Path runDir() { return runDir; }

    /** ChatComponent as solsanor's applied ChatComponentAccessor mixin leaves it. */
    private static final class AccessibleChat extends net.minecraft.client.gui.components.ChatComponent
            implements com.solsanor.mixin.ChatComponentAccessor {
        /**
         * Returns ChatComponent's own message list through the accessor method.
         */
        @Override
        public List<GuiMessage> allMessages() { return super.allMessages(); }

        /**
         * Forwards to ChatComponent's own rescaleChat.
         */
        @Override
        public void eod$rescaleChat() { rescaleChat(); }
    }

    /** LightTexture as solsanor's applied ZombieLightTextureAccessor mixin leaves it. */
    private static final class AccessibleLightTexture extends net.minecraft.client.renderer.LightTexture
            implements com.solsanor.mixin.client.ZombieLightTextureAccessor {
        /**
         * Forwards to LightTexture's own lightTexture.
         */
        @Override
        public net.minecraft.client.renderer.texture.DynamicTexture solsanor$lightTexture() { return lightTexture(); }
    }
}
