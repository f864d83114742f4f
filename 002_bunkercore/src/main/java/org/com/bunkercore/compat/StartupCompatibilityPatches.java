/*
 * Runs during mod loading to keep other mods' Mixin configs compatible: for each supported mod at
 * one exact version, it reads target classes as ASM trees and, only when their shape matches a
 * known layout, reflectively rewrites that mod's Mixin config to drop named mixins. All edits go
 * through Mixin's static config registry and must happen before a config is prepared. Missing
 * configs, configs that are already prepared, or unexpected mixin lists abort startup with an
 * IllegalStateException. Two flags record which mixins were withheld so that other code can
 * install replacement behaviour.
 */
package org.com.bunkercore.compat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.StreamSupport;

import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.transformer.Config;

public final class StartupCompatibilityPatches
{
    private static final Logger LOG = LoggerFactory.getLogger("BunkerCore-StartupPatches");
    /**
     * Entries as they appear in the server-side mixin list of lightspeed.mixins.json; all six must
     * be present or filtering throws instead of silently removing a subset.
     */
    private static final Set<String> OLD_REGISTRY_MIXINS = Set.of(
            "registry.ObjectHolderRegistryMixin", "registry.ObjectHolderRefMixin",
            "registry.RegistryObjectAccessor", "registry.RegistryObjectHolderMixin",
            "registry.GameDataMixin", "registry.DeferredRegisterMixin");
    /**
     * Set before any patch runs, so if a patch throws, a later call to apply returns at once and
     * does not retry.
     */
    private static boolean applied;
    /**
     * Written only by patchBulletHoleConstructor after its mixin has been removed; stays false if
     * the mod, version or constructor check does not match.
     */
    private static boolean bulletHoleBridge;
    /**
     * Written only by patchChlorideJei after its mixin has been removed, so a true value means the
     * original overlay mixin will not apply.
     */
    private static boolean chlorideJeiBridge;

    /** True once the TaCZ optimization bullet-hole mixin has been withheld. */
    public static boolean needsBulletHoleBridge()
    {
        return bulletHoleBridge;
    }

    /** True once Chloride's JEI overlay mixin has been withheld. */
    public static boolean needsChlorideJeiBridge()
    {
        return chlorideJeiBridge;
    }

    private StartupCompatibilityPatches()
    {
    }

    /**
     * Synchronized together with the applied flag so the patches run at most once, even if several
     * threads call this. The two lightspeed patches edit different lists of the same config,
     * mixinClasses and mixinClassesClient, so their order does not conflict.
     */
    public static synchronized void apply()
    {
        if (applied)
            return;
        applied = true;
        patchLightspeedRegistry();
        patchLightspeedRenderers();
        patchTaczAcceleratedStencil();
        patchBulletHoleConstructor();
        patchChlorideJei();
        // Unlike the other patches, this one checks no class shape here; it depends only on the
        // enabled() check and on the config containing the named mixin.
        if (ParticleRainCreateCompatibility.enabled())
        {
            try
            {
                removeSelectedMixins("forge-asyncparticles-common.mixins.json", "mixinClassesClient",
                        Set.of("compat.particlerain_create.MixinParticleSpawner"));
                LOG.warn("[async-particle-rain-create] Replacing obsolete height callback with ParticleRain 4.0.3 adapter; sky, surface and block Create weather checks retained");
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException("Cannot prepare AsyncParticles/ParticleRain Create compatibility", e);
            }
        }
    }

    private static void patchChlorideJei()
    {
        LoadingModList mods = FMLLoader.getLoadingModList();
        // A null mod list, or no mod whose id and version string match exactly, leaves the config
        // untouched; any other version is ignored.
        if (mods == null || mods.getMods().stream().noneMatch(mod ->
                mod.getModId().equals("chloride") && mod.getVersion().toString().equals("1.8.1")))
            return;

        try
        {
            ClassNode overlay = DualWieldHandCompatibility.readClass(StartupCompatibilityPatches.class.getClassLoader(),
                    "mezz/jei/gui/overlay/IngredientListOverlay");
            // hasModernJeiButton also returns false for a null class node, so an unreadable
            // overlay class means no change.
            if (!hasModernJeiButton(overlay))
                return;

            removeSelectedMixins("chloride.mixin.json", "mixinClassesClient", Set.of("jei_rei_emi.JeiOverlayMixin"));
            chlorideJeiBridge = true;
            LOG.warn("[chloride-jei] Adapting empty-search hiding to JEI IconButton; configuration button and hint retained");
        }
        catch (ReflectiveOperationException | IOException e)
        {
            throw new IllegalStateException("Cannot prepare Chloride/JEI button compatibility", e);
        }
    }

    /**
     * True only when all four members exist with these exact names and descriptors; a single
     * renamed member or changed signature makes it false, and the mixin is kept.
     */
    static boolean hasModernJeiButton(ClassNode overlay)
    {
        return overlay != null
                && overlay.fields.stream().anyMatch(field -> field.name.equals("configButton")
                && field.desc.equals("Lmezz/jei/gui/elements/IconButton;"))
                && overlay.fields.stream().anyMatch(field -> field.name.equals("searchField")
                && field.desc.equals("Lmezz/jei/gui/input/GuiTextFieldFilter;"))
                && overlay.methods.stream().anyMatch(method -> method.name.equals("drawScreen")
                && method.desc.equals("(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/GuiGraphics;IIF)V"))
                && overlay.methods.stream().anyMatch(method -> method.name.equals("drawTooltips")
                && method.desc.equals("(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/GuiGraphics;II)V"));
    }

    private static void patchLightspeedRenderers()
    {
        LoadingModList mods = FMLLoader.getLoadingModList();
        if (mods == null || mods.getMods().stream().noneMatch(mod ->
                mod.getModId().equals("lightspeed") && mod.getVersion().toString().equals("1.20.1-2.0.2hotx2")))
            return;

        try
        {
            ClassNode mixin = DualWieldHandCompatibility.readClass(StartupCompatibilityPatches.class.getClassLoader(),
                    "com/ccr4ft3r/lightspeed/mixin/renderer/EntityRenderersMixin");
            if (!hasLazyRendererProvider(mixin))
                return;

            removeSelectedMixins("lightspeed.mixins.json", "mixinClassesClient", Set.of("renderer.EntityRenderersMixin"));
            LOG.warn("[lightspeed-renderer-types] Restored eager entity/player renderer factories; lazy wrapper is incompatible with typed provider consumers. Other Lightspeed optimizations retained");
        }
        catch (ReflectiveOperationException | IOException e)
        {
            throw new IllegalStateException("Cannot prepare Lightspeed renderer type compatibility", e);
        }
    }

    static boolean hasLazyRendererProvider(ClassNode mixin)
    {
        // Finds the lambda by its compiled synthetic name and checks whether its bytecode
        // constructs the lazy renderer type with NEW; if the lambda is renamed, the result is
        // false and the mixin stays.
        return mixin != null && mixin.methods.stream().anyMatch(method -> method.name.equals("lambda$lazyProvider$2")
                && StreamSupport.stream(method.instructions.spliterator(), false).anyMatch(insn ->
                insn instanceof TypeInsnNode type && type.getOpcode() == Opcodes.NEW
                        && type.desc.equals("com/ccr4ft3r/lightspeed/client/renderer/LazyEntityRenderer")));
    }

    private static void patchBulletHoleConstructor()
    {
        LoadingModList mods = FMLLoader.getLoadingModList();
        if (mods == null || mods.getMods().stream().noneMatch(mod ->
                mod.getModId().equals("tacz_optimization") && mod.getVersion().toString().equals("1.0.2")))
            return;

        try
        {
            ClassNode particle = DualWieldHandCompatibility.readClass(StartupCompatibilityPatches.class.getClassLoader(),
                    "com/tacz/guns/client/particle/BulletHoleParticle");
            String remappedConstructor = "(Lnet/minecraft/client/multiplayer/ClientLevel;DDDLnet/minecraft/core/Direction;"
                    + "Lnet/minecraft/core/BlockPos;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V";
            // Unlike the other patches, the class node is used without a null check; a
            // RuntimeException from that is caught below and rethrown as an IllegalStateException.
            if (particle.methods.stream().noneMatch(method -> method.name.equals("<init>") && method.desc.equals(remappedConstructor)))
                return;

            removeSelectedMixins("tacz_optimization.mixins.json", "mixinClassesClient", Set.of("client.BulletHoleParticleMixin"));
            bulletHoleBridge = true;
            LOG.warn("[tacz-bullet-hole] Adapting optimization to TaCZ boolean constructor argument; configured particle count and lifetime limits retained");
        }
        catch (ReflectiveOperationException | IOException | RuntimeException e)
        {
            throw new IllegalStateException("BunkerCore cannot prepare TaCZ bullet-hole compatibility", e);
        }
    }

    private static void patchLightspeedRegistry()
    {
        LoadingModList mods = FMLLoader.getLoadingModList();
        if (mods == null || mods.getMods().stream().noneMatch(mod ->
                mod.getModId().equals("lightspeed") && mod.getVersion().toString().equals("1.20.1-2.0.2hotx2")))
            return;

        try
        {
            ClassNode forgeRegistryObject = DualWieldHandCompatibility.readClass(StartupCompatibilityPatches.class.getClassLoader(),
                    "net/minecraftforge/registries/RegistryObject");
            // The patch is skipped when the class cannot be read or already has an
            // optionalRegistry field; only the layout without that field gets the registry mixins
            // removed.
            if (forgeRegistryObject == null
                    || forgeRegistryObject.fields.stream().anyMatch(field -> field.name.equals("optionalRegistry")))
                return;

            // Same registry lookup and prepared check as removeSelectedMixins, but it edits the
            // mixinClasses field and uses the stricter six-name filter.
            Field registryField = Config.class.getDeclaredField("allConfigs");
            registryField.setAccessible(true);
            Object accessor = ((Map<?, ?>) registryField.get(null)).get("lightspeed.mixins.json");
            if (!(accessor instanceof Config config))
                throw new IllegalStateException("Lightspeed config not discovered");

            IMixinConfig mixinConfig = config.getConfig();
            Field preparedField = mixinConfig.getClass().getDeclaredField("prepared");
            preparedField.setAccessible(true);
            if (preparedField.getBoolean(mixinConfig))
                throw new IllegalStateException("Lightspeed config already prepared");

            Field listField = mixinConfig.getClass().getDeclaredField("mixinClasses");
            listField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<String> mixins = (List<String>) listField.get(mixinConfig);
            List<String> filtered = filterLegacyRegistryMixins(mixins);
            listField.set(mixinConfig, filtered);
            // The logged count is the size difference; for example, a 20-entry list containing the
            // six legacy names once each logs 6.
            LOG.warn("[lightspeed-forge-registry] Disabled {} obsolete registry optimizations; Forge registration and all other Lightspeed optimizations retained",
                    mixins.size() - filtered.size());
        }
        catch (ReflectiveOperationException | IOException | RuntimeException e)
        {
            throw new IllegalStateException("BunkerCore cannot prepare Lightspeed/Forge registry compatibility", e);
        }
    }

    private static void patchTaczAcceleratedStencil()
    {
        LoadingModList mods = FMLLoader.getLoadingModList();
        if (mods == null || mods.getMods().stream().noneMatch(mod ->
                mod.getModId().equals("taczaccelerated") && mod.getVersion().toString().equals("1.2.0")))
            return;

        try
        {
            ClassNode bedrock = DualWieldHandCompatibility.readClass(StartupCompatibilityPatches.class.getClassLoader(),
                    "com/tacz/guns/client/model/BedrockGunModel");
            if (bedrock == null || bedrock.methods.stream().noneMatch(method -> method.name.equals("renderAccelerated")))
                return;

            // The gun-model mixin is always withheld once the renderAccelerated check passes; the
            // inspections below can only add more names to this set.
            Set<String> skipped = new HashSet<>();
            skipped.add("client.BedrockGunModelMixin");
            // Shared descriptor prefix; each call appends the fourth parameter type (RenderType or
            // VertexConsumer), the int and float arguments, and the void return.
            String render = "(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;";
            inspectBufferOverload(skipped, "com/tacz/guns/client/model/bedrock/BedrockModel",
                    render + "Lnet/minecraft/client/renderer/RenderType;IIFFFF)V",
                    "client.BedrockModelMixin", "client.BedrockModelDelegateListMixin");
            inspectBufferOverload(skipped, "com/tacz/guns/client/model/bedrock/BedrockPart",
                    render + "Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", "client.BedrockPartMixin");
            inspectBufferOverload(skipped, "com/tacz/guns/client/model/FunctionalBedrockPart",
                    render + "Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", "client.FunctionalBedrockPartMixin");

            // removeSelectedMixins needs every collected name to be listed in the config, so if
            // any one is missing, startup fails instead of removing a partial set.
            removeSelectedMixins("taczt.mixins.json", "mixinClassesClient", skipped);
            LOG.warn("[tacz-accelerated-stencil] Restored native TaCZ scope stencil on accelerated model layout; other TaCZ:Accel optimizations retained");
            LOG.warn("[tacz-buffer-overload] Skipped incompatible model optimizations: {}", skipped);
        }
        catch (ReflectiveOperationException | IOException | RuntimeException e)
        {
            throw new IllegalStateException("BunkerCore cannot prepare TaCZ accelerated stencil compatibility", e);
        }
    }

    /** Adds the related mixins when the render method only delegates to its MultiBufferSource overload. */
    private static void inspectBufferOverload(Set<String> skipped, String owner, String render, String... relatedMixins)
            throws IOException
    {
        // A class that cannot be read, or that has no MultiBufferSource overload, leaves the
        // skipped set unchanged.
        ClassNode target = DualWieldHandCompatibility.readClass(StartupCompatibilityPatches.class.getClassLoader(), owner);
        if (target == null)
            return;

        // Derives the overload by replacing the trailing ")V" with one more parameter; for example
        // "(...;IIFFFF)V" becomes
        // "(...;IIFFFFLnet/minecraft/client/renderer/MultiBufferSource;)V".
        String overload = render.substring(0, render.length() - 2)
                + "Lnet/minecraft/client/renderer/MultiBufferSource;)V";
        if (target.methods.stream().noneMatch(method -> method.name.equals("render") && method.desc.equals(overload)))
            return;

        // Only the render method with the exact descriptor is inspected; each return below exits
        // the whole method, so a single disqualifying instruction keeps the related mixins active.
        for (MethodNode method : target.methods)
            if (method.name.equals("render") && method.desc.equals(render))
            {
                boolean callsOverload = false;
                for (AbstractInsnNode insn : method.instructions)
                {
                    // Any object creation counts as real rendering work rather than pure
                    // delegation.
                    if (insn.getOpcode() == Opcodes.NEW)
                        return;
                    if (insn instanceof MethodInsnNode call)
                    {
                        // Calls are allowed only to the overload on the same owner or to
                        // RenderHelper; any other method call means the method does more than
                        // delegate.
                        if (call.owner.equals(owner) && call.name.equals("render") && call.desc.equals(overload))
                            callsOverload = true;
                        else if (!call.owner.equals("com/tacz/guns/util/RenderHelper"))
                            return;
                    }
                }
                // A method that only calls RenderHelper and never the overload adds nothing.
                if (callsOverload)
                    Collections.addAll(skipped, relatedMixins);
            }
    }

    /**
     * Looks up the named config in Mixin's static allConfigs map, refuses if the config has
     * already been prepared, then replaces the list field with a filtered copy. It must run before
     * Mixin prepares the config, or the removed names would already be in effect. An empty
     * withheld set passes the check and removes nothing.
     */
    private static void removeSelectedMixins(String configName, String fieldName, Set<String> withheld)
            throws ReflectiveOperationException
    {
        Field registryField = Config.class.getDeclaredField("allConfigs");
        registryField.setAccessible(true);
        Object accessor = ((Map<?, ?>) registryField.get(null)).get(configName);
        if (!(accessor instanceof Config config))
            throw new IllegalStateException(configName + " not discovered");
        IMixinConfig mixinConfig = config.getConfig();
        Field preparedField = mixinConfig.getClass().getDeclaredField("prepared");
        preparedField.setAccessible(true);
        if (preparedField.getBoolean(mixinConfig))
            throw new IllegalStateException(configName + " already prepared");
        Field mixinField = mixinConfig.getClass().getDeclaredField(fieldName);
        mixinField.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<String> mixins = (List<String>) mixinField.get(mixinConfig);
        // Requiring every withheld name to be present catches a renamed or restructured config
        // before anything is removed.
        if (mixins == null || !mixins.containsAll(withheld))
            throw new IllegalStateException("Unrecognized mixin layout in " + configName);
        // Filters a copy and writes it back through reflection, so the list object that was read
        // is not changed in place; removeIf drops every duplicate of a withheld name.
        List<String> filtered = new ArrayList<>(mixins);
        filtered.removeIf(withheld::contains);
        mixinField.set(mixinConfig, filtered);
    }

    /**
     * Package-private so the list rule can be used without the Mixin registry; it throws unless
     * all six legacy names are present and returns a new list without any of them, leaving the
     * input unchanged.
     */
    static List<String> filterLegacyRegistryMixins(List<String> mixins)
    {
        if (!mixins.containsAll(OLD_REGISTRY_MIXINS))
            throw new IllegalStateException("Unrecognized Lightspeed registry mixin layout");
        List<String> filtered = new ArrayList<>(mixins);
        filtered.removeIf(OLD_REGISTRY_MIXINS::contains);
        return filtered;
    }
}
