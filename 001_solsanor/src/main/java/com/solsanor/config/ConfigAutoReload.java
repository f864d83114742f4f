/*
 * Polls the packer config folder from the server tick and reloads ConfigData when its JSON files
 * change. serverTick checks at most once every 40 ticks and compares a fingerprint, built from
 * each file's name, size and modification time, with the last applied one. It also records a
 * fingerprint whose reload failed, so a broken file is not retried until it changes again.
 * markApplied lets other code adopt the current files as the baseline, and all of this state is
 * static.
 */
package com.solsanor.config;

import com.solsanor.utils.ModUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 轻量监听 packer 配置目录；按文件名、大小与修改时间计算指纹，指纹未变时不触发重载。
 */
public final class ConfigAutoReload {
    private static final long INTERVAL_TICKS = 40L;
    private static final int MAX_DEPTH = 4;
    private static final Path ROOT = FMLPaths.CONFIGDIR.get()
            .resolve("solsanor")
            .resolve("packer");

    private static long nextCheckTick;
    private static String appliedFingerprint = "";
    private static String failedFingerprint = "";

    public static void serverTick(MinecraftServer server) {
        if (server == null || !server.m_18695_() || server.m_129921_() < nextCheckTick) return;
        // The next check is scheduled before the work runs, so a failing check still waits a full
        // interval.
        nextCheckTick = server.m_129921_() + INTERVAL_TICKS;

        String fingerprint = fingerprint();
        // Empty means no folder, no JSON files or a walk error, and nothing is compared.
        if (fingerprint.isEmpty()) return;
        // The first fingerprint seen becomes the baseline without a reload.
        if (appliedFingerprint.isEmpty()) {
            appliedFingerprint = fingerprint;
            return;
        }
        if (fingerprint.equals(appliedFingerprint) || fingerprint.equals(failedFingerprint)) return;

        try {
            ConfigData.reloadFromDisk();
            appliedFingerprint = fingerprint;
            failedFingerprint = "";
            ModUtils.log("[SolsaNor] 检测到配置文件变更，已自动重载并刷新缓存");
        } catch (RuntimeException e) {
            // Remembered so the same broken state is not reloaded every interval; any later edit
            // gives a new fingerprint and a retry.
            failedFingerprint = fingerprint;
            ModUtils.error("[SolsaNor] 配置文件自动重载失败，继续使用当前配置：{}", e.getMessage());
        }
    }

    public static void markApplied() {
        String fingerprint = fingerprint();
        if (!fingerprint.isEmpty()) {
            appliedFingerprint = fingerprint;
            failedFingerprint = "";
        }
    }

    private static String fingerprint() {
        if (!Files.isDirectory(ROOT)) return "";
        List<String> parts = new java.util.ArrayList<>();
        // Walks at most four levels below ROOT; sorting by full path keeps the order of parts
        // stable between calls.
        try (Stream<Path> stream = Files.walk(ROOT, MAX_DEPTH)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .forEach(path -> {
                        try {
                            BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
                            // Example part: settings.json|120|5000, with parts joined by
                            // semicolons; a file whose attributes cannot be read is left out.
                            parts.add(path.getFileName() + "|" + attrs.size() + "|"
                                    + attrs.lastModifiedTime().toMillis());
                        } catch (IOException ignored) {}
                    });
        } catch (IOException e) {
            return "";
        }
        return parts.isEmpty() ? "" : String.join(";", parts);
    }

    private ConfigAutoReload() {}
}
