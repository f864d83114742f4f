/*
 * Imports packer templates packaged as ZIP archives for one structure. loadZipTemplates finds .zip
 * files in the template folder and its parent and hands each one to importArchive, logging and
 * moving on after any failure. importArchive hashes the archive and skips it when a receipt next
 * to it holds the same SHA-256. Otherwise it reads each JSON entry, filters it to the right mod
 * and structure, normalises its id and passes it to the PackerManager through a temporary file.
 * The receipt is written only after at least one template was imported.
 */
package com.solsanor.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.com.bunkercore.packer.PackerManager;
import org.com.bunkercore.packer.PackerRegistry;
import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.utils.ModConstants;

public final class ZipTemplateLoader {
    public static void loadZipTemplates(PackerManager packerManager, String structureId) {
        ConfigStructure structure = PackerRegistry.getInstance().getStructure(structureId);
        // An unknown structure id is ignored without logging.
        if (structure == null) return;
        Path destination = packerManager.getTemplateDir(structure.getModId());
        // The parent folder is scanned first, then the template folder; names match .zip in any
        // letter case and are processed in sorted order.
        for (Path source : List.of(destination.getParent(), destination)) {
            try (Stream<Path> paths = Files.list(source)) {
                for (Path zip : paths.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip")).sorted().toList()) {
                    try {
                        importArchive(packerManager, zip, destination, structure.getModId(), structureId);
                    } catch (Exception e) {
                        ModConstants.error("[Packer] ZIP import failed: " + zip, e);
                    }
                }
            } catch (Exception e) {
                ModConstants.error("[Packer] ZIP import failed: " + source, e);
            }
        }
    }

    public static int importArchive(PackerManager packerManager, Path zip, Path destination, String modId, String structureId) throws IOException {
        String hash;
        try {
            // The hash covers the raw archive bytes, so any change to the file, even in skipped
            // entries, forces the archive to be read again.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = Files.newInputStream(zip)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read);
            }
            hash = HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        Path receipt = zip.resolveSibling(zip.getFileName() + ".imported.sha256");
        // A matching receipt means nothing is read and 0 is returned; for example, pack.zip is
        // paired with pack.zip.imported.sha256.
        if (Files.isRegularFile(receipt) && Files.readString(receipt).trim().equals(hash)) return 0;
        int imported = 0;
        try (ZipInputStream input = new ZipInputStream(Files.newInputStream(zip), StandardCharsets.UTF_8)) {
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                if (entry.isDirectory() || !entry.getName().endsWith(".json")) continue;
                // Reading one byte past the 16 MiB limit (16,777,216 bytes) is how an oversized
                // entry is detected; it aborts the whole archive and leaves no receipt.
                byte[] bytes = input.readNBytes(16 * 1024 * 1024 + 1);
                if (bytes.length > 16 * 1024 * 1024) throw new IOException("Template exceeds 16 MiB");
                JsonElement element = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                if (!element.isJsonObject()) continue;
                JsonObject json = element.getAsJsonObject();
                if (!json.has("values") || !json.get("values").isJsonObject()) continue;
                // An absent or empty modId or structureId is accepted; a different non-empty one
                // skips the entry.
                if (json.has("modId") && !json.get("modId").getAsString().isEmpty() && !modId.equals(json.get("modId").getAsString())) continue;
                if (json.has("structureId") && !json.get("structureId").getAsString().isEmpty() && !structureId.equals(json.get("structureId").getAsString())) continue;
                String id = json.has("id") ? json.get("id").getAsString() : zip.getFileName().toString().replaceFirst("(?i)\\.zip$", "");
                // Example: with no id field, My Pack.zip becomes my pack and then my_pack; an
                // empty id is rejected.
                id = id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
                if (id.isEmpty()) throw new IOException("Empty template ID");
                // These three fields are written back so the imported template carries the
                // normalised id and the caller's mod and structure.
                json.addProperty("id", id);
                json.addProperty("modId", modId);
                json.addProperty("structureId", structureId);
                // Created inside destination and deleted in the finally block, whether the import
                // succeeds or throws.
                Path temp = Files.createTempFile(destination, ".zip-import-", ".tmp");
                try {
                    Files.writeString(temp, json.toString(), StandardCharsets.UTF_8);
                    int result = packerManager.importTemplateFromFile(temp, true);
                    // A result below one counts as a rejection and stops the archive; templates
                    // already imported from it stay imported.
                    if (result < 1) throw new IOException("Import rejected: " + id);
                    imported += result;
                } finally {
                    Files.deleteIfExists(temp);
                }
            }
        }
        // With nothing imported no receipt is written, so the archive is checked again on the next
        // load.
        if (imported > 0) Files.writeString(receipt, hash, StandardCharsets.UTF_8);
        return imported;
    }
}
