/*
 * Maps an AutoConfig-annotated class to a JSON5 file under the Forge config directory. It reads
 * the file into an instance, writes an instance back and reports whether the file changed since
 * the last load or save. Two per-class caches hold the content MD5 and a modification-time plus
 * size stamp, and both are refreshed by loadConfig and saveConfig. hasConfigChanged checks the
 * cheap stamp first and hashes only when it differs, and reloadIfChanged chains that check with
 * loadConfig.
 */
package org.com.bunkercore.config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

import org.com.bunkercore.config.serializer.JanksonSerializer;

public class ConfigManager {

    // 核心内存：缓存各个配置类对应的当前磁盘文件的 MD5 哈希特征码
    private static final Map<Class<?>, String> CONFIG_HASH_CACHE = new ConcurrentHashMap<>();

    // 根据 @AutoConfig 注解获取配置文件路径（必要时创建目录）
    private static File getConfigFile(Class<?> clazz) {
        // Every public entry point reaches this, so an unannotated class fails here before any
        // file work. modId "bunkercore" with fileName "bunkercore.json5" gives
        // config/bunkercore/bunkercore.json5, while a blank modId puts the file in the config
        // root.
        if (!clazz.isAnnotationPresent(AutoConfig.class)) {
            throw new IllegalArgumentException("类 " + clazz.getName() + " 未标记 @AutoConfig 注解！");
        }
        AutoConfig anno = clazz.getAnnotation(AutoConfig.class);
        String fileName = anno.fileName();
        String customModId = anno.modId().trim();

        Path configPath = FMLPaths.CONFIGDIR.get();
        if (!customModId.isEmpty()) {
            configPath = configPath.resolve(customModId);
        }

        File folder = configPath.toFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    public static String calculateFileMD5(File file) {
        // A missing file, a directory or any read or digest error gives an empty string instead of
        // a digest.
        if (!file.exists() || !file.isFile()) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            try (InputStream is = Files.newInputStream(file.toPath());
                 DigestInputStream dis = new DigestInputStream(is, md)) {
                byte[] buffer = new byte[8192];
                // 读完整个文件，摘要在读取过程中自动更新
                while (dis.read(buffer) != -1) {

                }
            }
            byte[] bytes = md.digest();
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, high nibble first, and masking with
                // 0xF drops sign extension. So byte 0xAB (-85) gives 'a' then 'b', and the 16-byte
                // digest becomes 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit((b & 0xF), 16));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 缓存 long[0]=最近修改时间(lastModified)，long[1]=文件字节大小(length)
    private static final Map<Class<?>, long[]> CONFIG_STAMP_CACHE = new ConcurrentHashMap<>();

    public static boolean hasConfigChanged(Class<?> clazz) {
        File file = getConfigFile(clazz);
        // A deleted file counts as unchanged, so reloadIfChanged keeps the current instance.
        if (!file.exists()) return false;

        String lastHash = CONFIG_HASH_CACHE.get(clazz);
        // A class never loaded or saved has no baseline and counts as changed while its file
        // exists.
        if (lastHash == null) return true;

        // 第 1 层快速检查：修改时间与文件大小都没变，则无需读取文件
        long currentLastModified = file.lastModified();
        long currentLength = file.length();
        long[] oldStamp = CONFIG_STAMP_CACHE.get(clazz);

        // Example: a file saved without edits gets a new lastModified, fails this test once and
        // hashes equal below. The new stamp is then stored, so the next call returns here without
        // reading the file.
        if (oldStamp != null && oldStamp[0] == currentLastModified && oldStamp[1] == currentLength) {
            return false; // 元数据完全没动，直接返回 false，不触发 calculateFileMD5
        }

        // 只有当元数据发生了改变，才计算一次 MD5 确认内容是否真的变化
        String currentFileHash = calculateFileMD5(file);
        // The stamp is not updated on this path, so later calls keep hashing and report true until
        // loadConfig or saveConfig refreshes both caches.
        if (!lastHash.equalsIgnoreCase(currentFileHash)) {
            return true;
        }

        // 内容未改变（如只点了保存），更新元数据记录
        CONFIG_STAMP_CACHE.put(clazz, new long[]{currentLastModified, currentLength});
        return false;
    }


    public static void saveConfig(Object config) {
        Class<?> clazz = config.getClass();
        File file = getConfigFile(clazz);
        String contents = JanksonSerializer.serializeToJson5(config);
        String formattedContents = fixUnquotedKeys(contents);

        // If writing fails the method returns before the caches are touched, so they still
        // describe the earlier file.
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            writer.write(formattedContents);
        } catch (IOException e) {
            System.err.println("[Bunkercore] 保存配置文件失败: " + file.getName());
            e.printStackTrace();
            return;
        }

        // 保存完毕后，不仅更新内容的 MD5，同时更新磁盘底层元数据（时间戳+大小）
        CONFIG_HASH_CACHE.put(clazz, calculateFileMD5(file));
        CONFIG_STAMP_CACHE.put(clazz, new long[]{file.lastModified(), file.length()});

        System.out.println("[Bunkercore] 配置文件成功保存至: " + file.getAbsolutePath());
    }

    // 安全地为没有双引号包围的字符串键名补上双引号
    private static String fixUnquotedKeys(String json5) {
        if (json5 == null || json5.isEmpty()) return "{}";

        String[] lines = json5.split("\r?\n");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String trimmed = line.trim();

            // 1. 如果当前行是一个空行，或者是注释
            // （注释由 // 或 /* 开头，块注释的中间行以 * 开头）
            if (trimmed.isEmpty() || trimmed.startsWith("//") || trimmed.startsWith("/*") || trimmed.startsWith("*")) {
                sb.append(line);
                if (i < lines.length - 1) {
                    sb.append(System.lineSeparator());
                }
                continue;
            }

            // 2. 找到该行的第一个冒号，之前为键名，之后为值
            int colonIdx = line.indexOf(':');
            // Example: the line '  name: 5' becomes '  "name": 5'. Keys already quoted, keys with
            // characters outside letters, digits, underscore, dot and hyphen, and lines with no
            // colon or a colon at column zero pass through unchanged.
            if (colonIdx > 0) {
                String keyPart = line.substring(0, colonIdx);
                String valuePart = line.substring(colonIdx);

                // 提取冒号左边去掉首尾空白后的纯键名
                String key = keyPart.trim();

                // 安全检查 — 如果 Key 不为空，且没被 ' 或 " 包围
                if (!key.isEmpty() && !key.startsWith("\"") && !key.startsWith("'")) {
                    // 检查 Key 字符合法性
                    if (key.matches("[a-zA-Z0-9_.-]+")) {
                        // keyPart is whitespace followed by the trimmed key, so indexOf lands just
                        // after the indentation, which is kept.
                        int keyStart = keyPart.indexOf(key);
                        String prefixSpaces = keyPart.substring(0, keyStart);
                        // 重新拼装：原始空格前缀 + "纯净键名" + 冒号后的部分
                            line = prefixSpaces + "\"" + key + "\"" + valuePart;
                    }
                }
            }


            sb.append(line);
            if (i < lines.length - 1) {
                // 行之间插入平台行尾，最后一行之后不追加
                sb.append(System.lineSeparator());
            }
        }
        return sb.toString();
    }


    // 泛型读取方法
    public static <T> T loadConfig(Class<T> configClass) {
        File file = getConfigFile(configClass);

        // A first run writes defaults from the no-argument constructor, which every config class
        // needs, and saveConfig seeds both caches.
        if (!file.exists()) {
            try {
                T defaultConfig = configClass.getDeclaredConstructor().newInstance();
                saveConfig(defaultConfig);
                return defaultConfig;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            String json5 = Files.readString(file.toPath(), StandardCharsets.UTF_8);
            T config = JanksonSerializer.deserializeFromJson5(json5, configClass);
            // A null from the deserializer means the text could not be parsed. Any older .bak is
            // deleted, the file is renamed to that name and fresh defaults are saved in its place.
            if (config == null) {
                System.err.println("[Bunkercore] 配置文件 [" + file.getName() + "] 损坏，正重命名备份并重建默认配置...");
                File backupFile = new File(file.getParentFile(), file.getName() + ".bak");
                if (backupFile.exists()) backupFile.delete();
                file.renameTo(backupFile);

                T newConfig = configClass.getDeclaredConstructor().newInstance();
                saveConfig(newConfig);
                return newConfig;
            }
            CONFIG_HASH_CACHE.put(configClass, calculateFileMD5(file));
            // 加载时初始化缓存，记录当前的磁盘底层元数据（时间戳+大小）
            CONFIG_STAMP_CACHE.put(configClass, new long[]{file.lastModified(), file.length()});
            return config;
        } catch (Exception e) {
            // Callers treat null as no new instance: registration skips the class and a reload
            // keeps the old one.
            e.printStackTrace();
            return null;
        }
    }

    // 仅在磁盘文件变化时重新加载，加载失败则保留原有实例
    public static <T> T reloadIfChanged(Class<T> configClass, T existingConfig) {
        if (hasConfigChanged(configClass)) {
            System.out.println("[Bunkercore] 检测到配置文件 [" + configClass.getSimpleName() + "] 磁盘文件已被修改，自动热重载中...");
            T reloaded = loadConfig(configClass);
            // When loadConfig threw, the caches stay as they were, so the same change is detected
            // again on the next call.
            return reloaded != null ? reloaded : existingConfig;
        }
        return existingConfig;
    }


}
