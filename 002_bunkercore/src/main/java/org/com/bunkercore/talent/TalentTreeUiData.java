/*
 * Holds a talent tree's screen settings and node list, stored as pretty-printed JSON under the
 * Forge config directory, plus a sidecar .view file with viewport pan and zoom. Store maps
 * sanitized mod id, sub-directory and file name to a path, loads the main file with a fallback to
 * a bootstrap copy under the bunkercore folder, and saves the view, the main file and that
 * bootstrap copy. Saving invalidates the registry's cached graph index for the instance id so
 * later lookups re-read the nodes.
 */
package org.com.bunkercore.talent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.utils.ModConstants;

public class TalentTreeUiData {

    /**
     * Gson fills these public fields by name; the initializers supply the values for any key the
     * JSON omits.
     */
    public String title = "";
    public String backgroundTexture = "";
    public String backgroundMode = "TILE";
    public int backgroundTint = 0;
    public boolean gridVisible = true;
    public float viewPanX = 0f;
    public float viewPanY = 0f;
    public float viewZoom = 1.0f;
    public boolean centerOnEntries = false;

    public boolean editMode = false;
    public String targetModId = "";
    public String configFileName = "";
    public List<TalentNode> nodes = new ArrayList<>();

    /**
     * Any backgroundMode other than STRETCH in any letter case, including the default TILE, counts
     * as not stretched.
     */
    public boolean isStretchMode() {
        return "STRETCH".equalsIgnoreCase(backgroundMode);
    }

    public static final String DEFAULT_SUB_DIR = "talent_trees";

    public static final class Store {
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

        private Store() {
        }

        public static File fileFor(String modId, String fileName) {
            return fileFor(modId, fileName, DEFAULT_SUB_DIR);
        }

        public static File fileFor(String modId, String fileName, String configSubDir) {
            String safeMod = sanitize(modId, "bunkercore");
            String safeFile = sanitize(fileName, "default");
            String safeSubDir = sanitize(configSubDir, DEFAULT_SUB_DIR);
            File dir = new File(FMLPaths.CONFIGDIR.get().toFile(), safeMod + "/" + safeSubDir);
            // The directory is created on lookup, so even a load or a view save creates it when it
            // is missing.
            if (!dir.exists()) dir.mkdirs();
            return new File(dir, safeFile + ".json");
        }

        private static String sanitize(String value, String fallback) {
            // Null or empty input takes the fallback; every other character maps to exactly one
            // output character, so "my mod:x" becomes "my_mod_x". isLetterOrDigit keeps non-ASCII
            // letters as they are.
            String raw = (value == null || value.isEmpty()) ? fallback : value;
            StringBuilder out = new StringBuilder();
            for (char c : raw.toCharArray()) {
                out.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.'
                        ? c : '_');
            }
            return out.length() == 0 ? fallback : out.toString();
        }

        public static TalentTreeUiData load(String instanceId, String targetModId, String configFileName) {
            return load(instanceId, targetModId, configFileName, DEFAULT_SUB_DIR);
        }

        public static TalentTreeUiData load(String instanceId, String targetModId, String configFileName, String configSubDir) {
            String modId = targetModId == null || targetModId.isEmpty() ? "bunkercore" : targetModId;
            String fileName = configFileName == null || configFileName.isEmpty()
                    ? instanceId : configFileName;
            File target = fileFor(modId, fileName, configSubDir);
            // An empty file makes Gson return null, and a parse error is logged; both fall through
            // to the bootstrap copy.
            if (target.exists()) {
                try (FileReader reader = new FileReader(target, StandardCharsets.UTF_8)) {
                    TalentTreeUiData loaded = GSON.fromJson(reader, TalentTreeUiData.class);
                    if (loaded != null) return loadView(target, loaded);
                } catch (Exception e) {
                    ModConstants.warn("Failed to load talent tree ui data from '{}': {}",
                            target.getPath(), e.getMessage());
                }
            }
            // The fallback is tried only when the primary path is not already
            // bunkercore/instanceId; the bootstrap copy always sits in DEFAULT_SUB_DIR whatever
            // configSubDir was given.
            if (!modId.equals("bunkercore") || !fileName.equals(instanceId)) {
                File fallback = fileFor("bunkercore", instanceId, DEFAULT_SUB_DIR);
                if (fallback.exists()) {
                    try (FileReader reader = new FileReader(fallback, StandardCharsets.UTF_8)) {
                        TalentTreeUiData loaded = GSON.fromJson(reader, TalentTreeUiData.class);
                        if (loaded != null) return loadView(fallback, loaded);
                    } catch (Exception e) {
                        ModConstants.warn("Failed to load talent tree ui data from default '{}': {}",
                                fallback.getPath(), e.getMessage());
                    }
                }
            }
            // With nothing readable the result is a fresh instance with an empty node list, never
            // null.
            return new TalentTreeUiData();
        }

        private static File viewFile(File primary) {
            return new File(primary.getPath() + ".view");
        }

        private static TalentTreeUiData loadView(File primary, TalentTreeUiData data) {
            File view = viewFile(primary);
            if (!view.isFile()) return data;
            try (FileReader reader = new FileReader(view, StandardCharsets.UTF_8)) {
                // The sidecar is a JSON float array [panX, panY, zoom, center]. It applies only
                // with at least three finite values: [10.5, -4, 1.25] sets pan 10.5 and -4 and
                // zoom 1.25 and leaves centerOnEntries false, since the fourth value is missing.
                float[] parts = GSON.fromJson(reader, float[].class);
                if (parts != null && parts.length >= 3 && Float.isFinite(parts[0])
                        && Float.isFinite(parts[1]) && Float.isFinite(parts[2])) {
                    data.viewPanX = parts[0];
                    data.viewPanY = parts[1];
                    data.viewZoom = parts[2];
                    data.centerOnEntries = parts.length >= 4 && parts[3] != 0f;
                }
            } catch (Exception exception) {
                ModConstants.warn("Cannot read talent viewport: {}", exception.toString());
            }
            return data;
        }

        public static void saveView(String targetModId, String configFileName,
                                    String instanceId, TalentTreeUiData data,
                                    String configSubDir) {
            String fileName = configFileName == null || configFileName.isEmpty()
                    ? instanceId : configFileName;
            // An empty targetModId is not defaulted here, but sanitize in fileFor falls back to
            // bunkercore, so this reaches the same path that save writes.
            File primary = fileFor(targetModId, fileName, configSubDir);
            try (FileWriter writer = new FileWriter(viewFile(primary), StandardCharsets.UTF_8)) {
                // The fourth value is always written as 0, so centerOnEntries reads back false
                // after any view save.
                GSON.toJson(new float[]{data.viewPanX, data.viewPanY, data.viewZoom, 0f}, writer);
            } catch (Exception exception) {
                ModConstants.warn("Cannot save talent viewport: {}", exception.toString());
            }
        }

        public static void save(String targetModId, String configFileName, String instanceId, TalentTreeUiData data) {
            save(targetModId, configFileName, instanceId, data, DEFAULT_SUB_DIR);
        }

        public static void save(String targetModId, String configFileName, String instanceId, TalentTreeUiData data, String configSubDir) {
            // The instance id is used as the tree id, so the registry's cache entry is dropped
            // only when the two match, as they do for ensureConfigExists.
            TalentTreeRegistry.invalidate(instanceId);
            saveView(targetModId, configFileName, instanceId, data, configSubDir);
            String modId = targetModId == null || targetModId.isEmpty() ? "bunkercore" : targetModId;
            String fileName = configFileName == null || configFileName.isEmpty()
                    ? instanceId : configFileName;
            try (FileWriter writer = new FileWriter(fileFor(modId, fileName, configSubDir), StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            } catch (Exception e) {
                ModConstants.error("Failed to save talent tree ui data to '{}/{}': {}",
                        modId, fileName, e.getMessage());
            }
            // The bootstrap copy is written whenever the primary file is elsewhere, so load's
            // fallback sees the latest save; no .view is written beside it, so a fallback load
            // keeps the pan and zoom stored in the JSON itself.
            if (!modId.equals("bunkercore") || !fileName.equals(instanceId)) {
                try (FileWriter writer = new FileWriter(fileFor("bunkercore", instanceId, DEFAULT_SUB_DIR), StandardCharsets.UTF_8)) {
                    GSON.toJson(data, writer);
                } catch (Exception e) {
                    ModConstants.error("Failed to save bootstrap talent tree ui data: {}", e.getMessage());
                }
            }
        }
    }
}
