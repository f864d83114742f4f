/*
 * Mixin config plugin that runs startup patches when it loads, lets helper classes rewrite two
 * mixin targets around application, and decides per mixin whether it applies. shouldApplyMixin
 * matches mixin names by suffix, and the first matching branch decides. Most branches require
 * specific mod ids, often with one exact version string, or class files found as classpath
 * resources, and several log their decision. A mixin that matches no branch is always applied. The
 * OverLast and QuickDraw branches inspect target bytecode through OverlastRespawnFoodCompatibility
 * and DualWieldHandCompatibility before preApply and postApply hand the same target to those
 * helpers.
 */
package org.com.bunkercore.compat;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class CityCompatibilityPlugin implements IMixinConfigPlugin {
    /**
     * Mixin calls this once the config is loaded, before it asks shouldApplyMixin about any mixin,
     * so the startup patches run first.
     */
    @Override public void onLoad(String mixinPackage) {
        StartupCompatibilityPatches.apply();
    }
    /**
     * A null refmap name lets Mixin use the config's own setting, and a null mixin list adds no
     * extra mixins.
     */
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }
    /**
     * Runs before the mixin is merged, so these helpers change the target ClassNode that the mixin
     * is then applied to.
     */
    @Override public void preApply(String targetClassName, ClassNode targetClass,
                                   String mixinClassName, IMixinInfo mixinInfo) {
        if (mixinClassName.endsWith(".SimpleBedrockQuickDrawMixin")) {
            DualWieldHandCompatibility.prepare(targetClass);
        }
        if (mixinClassName.endsWith(".OverlastRespawnFoodMixin")) {
            OverlastRespawnFoodCompatibility.apply(targetClass);
        }
    }
    /**
     * Pairs with prepare in preApply: the QuickDraw target is touched both before and after the
     * mixin is merged.
     */
    @Override public void postApply(String targetClassName, ClassNode targetClass,
                                    String mixinClassName, IMixinInfo mixinInfo) {
        if (mixinClassName.endsWith(".SimpleBedrockQuickDrawMixin")) {
            DualWieldHandCompatibility.finish(targetClass);
        }
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Three conditions must all hold: the rain compatibility switch, a loaded
        // touhou_little_maid_spell mod, and the FoxLeafOwnerEffectHelper class file present as a
        // resource, which is found without loading the class.
        if (mixinClassName.endsWith(".MaidRainThreadCompatibilityMixin")) {
            // The loading mod list can be null, and every branch that reads it then returns false.
            var mods = FMLLoader.getLoadingModList();
            return ParticleRainCreateCompatibility.enabled()
                   && mods != null && mods.getMods().stream()
                       .anyMatch(mod -> mod.getModId().equals("touhou_little_maid_spell"))
                   && getClass().getClassLoader().getResource(
                       "com/github/yimeng261/maidspell/utils/FoxLeafOwnerEffectHelper.class") != null;
        }

        if (mixinClassName.endsWith(".ChlorideJeiCompatibilityMixin")) {
            return StartupCompatibilityPatches.needsChlorideJeiBridge();
        }

        if (mixinClassName.endsWith(".SuperbModelReloadCompatibilityMixin")) {
            var mods = FMLLoader.getLoadingModList();
            return mods != null && mods.getMods().stream()
                .anyMatch(mod -> mod.getModId().equals("superbwarfare")
                                 && mod.getVersion().toString().equals("0.8.9.2"));
        }

        if (mixinClassName.endsWith(".ParticleRainCreateCompatibilityMixin")) {
            return ParticleRainCreateCompatibility.enabled();
        }

        if (mixinClassName.endsWith(".TaczBulletHoleCompatibilityMixin")) {
            return StartupCompatibilityPatches.needsBulletHoleBridge();
        }

        // These five Starlight mixins share one gate: starlight at its exact listed version plus
        // Create's VirtualRenderWorld class file on the classpath.
        if (mixinClassName.endsWith(".StarlightWorldAccess")
            || mixinClassName.endsWith(".StarlightCreateVirtualLightMixin")
            || mixinClassName.endsWith(".StarlightCreateVirtualChunkMixin")
            || mixinClassName.endsWith(".StarlightCreateVirtualSectionMixin")
            || mixinClassName.endsWith(".StarlightCreateVirtualWorldMixin")) {
            var mods = FMLLoader.getLoadingModList();
            return mods != null && mods.getMods().stream()
                       .anyMatch(mod -> mod.getModId().equals("starlight")
                           && mod.getVersion().toString().equals("1.1.2+forge.1cda73c"))
                   && getClass().getClassLoader().getResource(
                       "com/simibubi/create/foundation/virtualWorld/VirtualRenderWorld.class") != null;
        }

        if (mixinClassName.endsWith(".BookshelfNbtSafetyMixin")) {
            var mods = FMLLoader.getLoadingModList();
            // Boolean.getBoolean is true only when the system property is set to "true", so
            // passing -Dbunkercore.disableBookshelfNbtSafety=true turns the mixin off even when
            // bookshelf is loaded.
            var enabled = !Boolean.getBoolean("bunkercore.disableBookshelfNbtSafety")
                && mods != null && mods.getMods().stream()
                    .anyMatch(mod -> mod.getModId().equals("bookshelf"));
            var logger = org.slf4j.LoggerFactory.getLogger("BunkerCore-Bookshelf");
            logger.info("Bookshelf NBT hash-table safety: {}",
                enabled ? "enabled (bounded snapshot + synchronized storage)"
                        : "disabled/Bookshelf absent");
            return enabled;
        }

        if (mixinClassName.endsWith(".OverlastRespawnFoodMixin")) {
            var mods = FMLLoader.getLoadingModList();
            // The version check comes first, so the class bytes are read only for overlast
            // 1.20.1-0.1.6.
            if (mods == null || mods.getMods().stream()
                .noneMatch(mod -> mod.getModId().equals("overlast")
                                  && mod.getVersion().toString().equals("1.20.1-0.1.6"))) {
                return false;
            }
            try {
                // Reads the PlayerSystems class file through the plugin's class loader and lets
                // supports decide from its bytecode whether the patch fits; an IOException counts
                // as unsupported.
                boolean match = OverlastRespawnFoodCompatibility.supports(DualWieldHandCompatibility.readClass(
                    getClass().getClassLoader(), "com/overlast/cap/PlayerSystems"));
                org.slf4j.LoggerFactory.getLogger("BunkerCore-Compatibility")
                    .info("[OverLast compatibility] Death-respawn food 8 -> 20 (other penalties preserved): {}",
                        match);
                return match;
            } catch (java.io.IOException exception) {
                org.slf4j.LoggerFactory.getLogger("BunkerCore-Compatibility")
                    .warn("Cannot inspect OverLast respawn method", exception);
                return false;
            }
        }

        if (mixinClassName.endsWith(".SimpleBedrockQuickDrawMixin")) {
            var mods = FMLLoader.getLoadingModList();
            if (mods == null) return false;
            // Both mods must match their exact versions before any class files are read; otherwise
            // the mixin is skipped without logging.
            boolean quickDraw = mods.getMods().stream().anyMatch(mod ->
                mod.getModId().equals("tacz_dual_wield")
                && mod.getVersion().toString().equals("1.2.1-dual_wield-hotfix2-patch"));
            boolean sbm = mods.getMods().stream().anyMatch(mod ->
                mod.getModId().equals("simplebedrockmodel")
                && mod.getVersion().toString().equals("2.5.1-forge-mc1.20.1"));
            if (!quickDraw || !sbm) return false;
            try {
                var loader = getClass().getClassLoader();
                // All three class files must be readable and accepted by supports; a failure to
                // read any of them lands in the IOException branch and returns false.
                boolean match = DualWieldHandCompatibility.supports(
                    DualWieldHandCompatibility.readClass(loader,
                        "com/github/mcmodderanchor/simplebedrockmodel/v1/client/handler/FirstPersonRenderHandler"),
                    DualWieldHandCompatibility.readClass(loader,
                        "com/github/mcmodderanchor/simplebedrockmodel/v1/client/handler/FirstPersonRenderHandler$HandRenderState"),
                    DualWieldHandCompatibility.readClass(loader,
                        "dev/sistermole/taczdualwield/mixin/client/QuickDrawHandHandlerAccessor"));
                org.slf4j.LoggerFactory.getLogger("BunkerCore-Compatibility")
                    .info("[QuickDraw compatibility] SBM 2.5.1 per-hand state bridge: {}",
                        match ? "enabled" : "unverified layout; unchanged");
                return match;
            } catch (java.io.IOException exception) {
                org.slf4j.LoggerFactory.getLogger("BunkerCore-Compatibility")
                    .warn("Cannot inspect optional QuickDraw classes", exception);
                return false;
            }
        }

        if (mixinClassName.endsWith(".ParasiteWorldgenAdmissionMixin")) {
            var mods = FMLLoader.getLoadingModList();
            return mods != null && mods.getMods().stream().anyMatch(mod ->
                mod.getModId().equals("srparasites")
                && mod.getVersion().toString().equals("1.10.9-port.1-dev"));
        }

        if (mixinClassName.endsWith(".IrisSkyColor")) {
            var mods = FMLLoader.getLoadingModList();
            // Either the oculus or the iris mod id counts, but the mixin applies only if the
            // CommonUniforms class file is also found.
            boolean irisLoaded = mods != null && mods.getMods().stream().anyMatch(mod ->
                mod.getModId().equals("oculus") || mod.getModId().equals("iris"));
            boolean targetExists = irisLoaded && getClass().getClassLoader().getResource(
                "net/irisshaders/iris/uniforms/CommonUniforms.class") != null;
            org.slf4j.LoggerFactory.getLogger("BunkerCore-Compatibility").info(
                "[天空兼容] Iris/Oculus uniform 扩展：{}",
                targetExists ? "启用" : "目标不存在，保留独立天空管线");
            return targetExists;
        }

        if (mixinClassName.endsWith(".EmbeddiumCityUploadMixin")) {
            var mods = FMLLoader.getLoadingModList();
            if (mods == null) return false;
            // Only the first embeddium entry is checked: it applies the mixin only at version
            // 0.3.31+mc1.20.1 and logs the version either way; without embeddium the result is
            // false.
            for (var mod : mods.getMods()) {
                if (!mod.getModId().equals("embeddium")) continue;
                boolean verified = mod.getVersion().toString().equals("0.3.31+mc1.20.1");
                org.slf4j.LoggerFactory.getLogger("BunkerCore-Compatibility").info(
                    "[区块兼容] Embeddium {} 城市分批上传适配：{}",
                    mod.getVersion(), verified ? "启用" : "版本未验证，保留原调度");
                return verified;
            }
            return false;
        }

        if (mixinClassName.endsWith(".CityChunkUploadMixin")
            || mixinClassName.endsWith(".CityNearChunkBuildMixin")) {
            var mods = FMLLoader.getLoadingModList();
            if (mods == null) return false;
            // Any one of embeddium, rubidium, sodium or optifine in the mod list skips both mixins
            // and logs which mod caused it.
            for (var mod : mods.getMods())
                if (java.util.Set.of("embeddium", "rubidium", "sodium", "optifine")
                        .contains(mod.getModId())) {
                    org.slf4j.LoggerFactory.getLogger("BunkerCore-Compatibility").info(
                        "[区块兼容] {} 使用自有渲染调度，跳过原版调度补丁 {}",
                        mod.getModId(), mixinClassName);
                    return false;
                }
            // Also returns false when OptiFine's Config class file is present, which covers an
            // OptiFine that is absent from the mod list.
            return getClass().getClassLoader().getResource("net/optifine/Config.class") == null;
        }

        // Every mixin name not matched above ends here and applies; only the C2ME storage mixin
        // continues to the checks below.
        if (!mixinClassName.endsWith(".C2meStorageWakeupMixin")) return true;
        var mods = FMLLoader.getLoadingModList();
        if (mods == null) return false;
        // The first c2me_rewrites_chunkio entry decides: exactly 0.2.0+alpha.13 applies with an
        // info log, and any other version skips with a warning. Without that mod the result is
        // false.
        for (var mod : mods.getMods())
            if (mod.getModId().equals("c2me_rewrites_chunkio")) {
                boolean verified = mod.getVersion().toString().equals("0.2.0+alpha.13");
                var logger = org.slf4j.LoggerFactory.getLogger("BunkerCore-Compatibility");
                if (verified) {
                    logger.info("[区块兼容] 启用 C2ME 存储队列漏唤醒修复，保留并行生成与异步存储");
                } else {
                    logger.warn("[区块兼容] C2ME 存储版本 {} 尚未验证，跳过专用队列补丁", mod.getVersion());
                }
                return verified;
            }
        return false;
    }
}
