/*
 * Keeps configuration templates for registered structures as JSON files on disk and mirrors them
 * in two in-memory caches. Reads go through cachedTemplates, which loads a structure's directory
 * once, sorts it by creation time and seeds the enabled cache from the first enabled entry. Every
 * write path ends in saveTemplate, which writes the file first and only then patches the cached
 * list and the enabled entry. Public methods lock the single instance, and the few unsynchronized
 * ones only delegate to locked ones, so the plain lists held in the caches change only under that
 * lock.
 */
package org.com.bunkercore.packer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.minecraftforge.fml.loading.FMLPaths;

import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.PackerTemplate;
import org.com.bunkercore.utils.ModConstants;

/**
 * Packer 模板存储。
 *
 * <p>模板以 JSON 文件保存：{@code config/<modId>/packer/<structureId>/<templateId>.json}
 * （结构 id 中文件名不允许的字符替换为 {@code _}）。每个结构最多一个启用模板；
 * 导入/导出使用的交换目录为 {@code config/<modId>/packer_exchange}。
 *
 * <p>缓存：{@code templateCache} 按结构缓存已读取的模板列表，{@code enabledCache}
 * 按结构缓存启用模板；任何保存、启用、禁用、删除、导入都会同步更新二者，
 * {@link #invalidateCache()} 清空二者以便下次从磁盘重新读取。
 */
public class PackerManager {

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance, which the
     * instance-level locking relies on.
     */
    private static final PackerManager INSTANCE = new PackerManager();

    /**
     * One pretty-printing Gson serves loading, saving and zip entries, so exported entries have
     * the same layout as the files on disk.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String TEMPLATE_DIR = "packer";
    private static final String EXCHANGE_DIR = "packer_exchange";

    /** structureId → 已读取的模板列表 */
    private final Map<String, List<PackerTemplate>> templateCache = new ConcurrentHashMap<>();
    /** structureId → 当前启用的模板 */
    private final Map<String, PackerTemplate> enabledCache = new ConcurrentHashMap<>();

    private PackerManager() {}

    public static PackerManager getInstance() {
        return INSTANCE;
    }

    // ======================== 目录 ========================

    /**
     * 模板目录。参数为已注册的结构 id 时返回该结构的目录
     * {@code config/<modId>/packer/<structureId>}；否则视为 mod id，返回
     * {@code config/<modId>/packer}。目录不存在时创建。
     */
    public Path getTemplateDir(String modOrStructureId) {
        // A registered structure id wins: if a mod id also matches a structure id, the structure's
        // directory is returned.
        ConfigStructure structure = structureOf(modOrStructureId);
        Path dir = structure != null
                ? structureDir(structure.getModId(), structure.getId())
                : modDir(modOrStructureId);
        return ensureDir(dir);
    }

    /** 某个 mod 的导入/导出交换目录 {@code config/<modId>/packer_exchange}，不存在时创建。 */
    public Path getExchangeDir(String modId) {
        // The mod id goes through safeName, so a null id yields a folder named null instead of an
        // exception.
        return ensureDir(FMLPaths.CONFIGDIR.get().resolve(safeName(modId)).resolve(EXCHANGE_DIR));
    }

    private static Path modDir(String modId) {
        return FMLPaths.CONFIGDIR.get().resolve(safeName(modId)).resolve(TEMPLATE_DIR);
    }

    private static Path structureDir(String modId, String structureId) {
        return modDir(modId).resolve(safeName(structureId));
    }

    /**
     * A creation failure is only logged and the path is still returned, so the caller's later
     * write or listing reports its own error.
     */
    private static Path ensureDir(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            ModConstants.error("[Packer] Cannot create directory: " + dir, e);
        }
        return dir;
    }

    /** 文件名中只保留字母、数字、'-'、'_'、'.'，其余替换为 '_' */
    private static String safeName(String value) {
        StringBuilder out = new StringBuilder();
        // Example: "my mod:a/b" becomes "my_mod_a_b". Character.isLetterOrDigit also passes
        // non-Latin letters unchanged, and String.valueOf turns null into the text null.
        for (char c : String.valueOf(value).toCharArray()) {
            out.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' ? c : '_');
        }
        return out.toString();
    }

    private static ConfigStructure structureOf(String structureId) {
        return structureId == null ? null : PackerRegistry.getInstance().getStructure(structureId);
    }

    // ======================== 读取 ========================

    /**
     * 读取模板。参数为已注册的结构 id 时只返回该结构的模板；否则视为 mod id，
     * 返回该 mod 所有已注册结构的模板。
     */
    public synchronized List<PackerTemplate> loadTemplates(String modOrStructureId) {
        // Anything that is not a registered structure is treated as a mod id, and the result joins
        // each structure's list in the order the registry returns them.
        if (structureOf(modOrStructureId) != null) {
            return loadTemplatesForStructure(modOrStructureId);
        }
        List<PackerTemplate> all = new ArrayList<>();
        for (ConfigStructure s : PackerRegistry.getInstance().getStructuresForMod(modOrStructureId)) {
            all.addAll(loadTemplatesForStructure(s.getId()));
        }
        return all;
    }

    /** 读取某个已注册结构的全部模板（按创建时间排序）；未注册的结构返回空列表。 */
    public synchronized List<PackerTemplate> loadTemplatesForStructure(String structureId) {
        // The copy keeps callers away from the cached list, which saveTemplate and deleteTemplate
        // edit in place.
        return new ArrayList<>(cachedTemplates(structureId));
    }

    /**
     * Returns the live cached list rather than a copy, so only code holding the manager lock may
     * use it. An unregistered id gets a fresh empty list that is not stored.
     */
    private List<PackerTemplate> cachedTemplates(String structureId) {
        List<PackerTemplate> cached = templateCache.get(structureId);
        if (cached != null) return cached;
        ConfigStructure structure = structureOf(structureId);
        if (structure == null) return new ArrayList<>();
        List<PackerTemplate> list = readTemplates(structure);
        templateCache.put(structureId, list);
        // When several files are marked enabled, the earliest-created one is the one cached as
        // enabled.
        for (PackerTemplate t : list) {
            if (t.isEnabled()) {
                enabledCache.put(structureId, t);
                break;
            }
        }
        return list;
    }

    private List<PackerTemplate> readTemplates(ConfigStructure structure) {
        List<PackerTemplate> list = new ArrayList<>();
        Path dir = structureDir(structure.getModId(), structure.getId());
        if (!Files.isDirectory(dir)) return list;
        try (Stream<Path> files = Files.list(dir)) {
            // Only names ending in lowercase .json are read here, while zip import matches
            // case-insensitively. Files are visited in name order, and the later stable sort by
            // creation time keeps name order for equal timestamps.
            for (Path file : files.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().toList()) {
                try {
                    PackerTemplate t = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), PackerTemplate.class);
                    if (t == null) continue;
                    if (t.getId() == null || t.getId().isEmpty()) {
                        String name = file.getFileName().toString();
                        // Example: alpha.json with no id gets the id alpha.
                        t.setId(name.substring(0, name.length() - ".json".length()));
                    }
                    // The directory a file sits in decides its structure and mod, overriding
                    // whatever the JSON says.
                    t.setStructureId(structure.getId());
                    t.setModId(structure.getModId());
                    if (t.getValues() == null) t.setValues(new LinkedHashMap<>());
                    list.add(t);
                } catch (Exception e) {
                    // A bad file is logged and skipped, so the rest of the directory still loads.
                    ModConstants.warn("[Packer] Skipping unreadable template: " + file + " (" + e.getMessage() + ")");
                }
            }
        } catch (IOException e) {
            ModConstants.error("[Packer] Cannot list templates: " + dir, e);
        }
        list.sort(Comparator.comparingLong(PackerTemplate::getCreatedAt));
        return list;
    }

    /** 某个结构当前启用的模板，没有时为 null。 */
    public synchronized PackerTemplate getEnabledTemplate(String structureId) {
        // Only a found template is cached. When none is enabled, every call rescans the cached
        // list, which needs no disk access after the first load.
        PackerTemplate cached = enabledCache.get(structureId);
        if (cached != null) return cached;
        for (PackerTemplate t : cachedTemplates(structureId)) {
            if (t.isEnabled()) {
                enabledCache.put(structureId, t);
                return t;
            }
        }
        return null;
    }

    /** 某个结构启用模板的值表；没有启用模板时为空表，从不返回 null。 */
    public Map<String, Object> getEnabledValues(String structureId) {
        PackerTemplate t = getEnabledTemplate(structureId);
        // The empty map is new on each call and is not linked to any template, so writes to it go
        // nowhere.
        if (t == null || t.getValues() == null) return new LinkedHashMap<>();
        return t.getValues();
    }

    // ======================== 创建 / 保存 / 删除 ========================

    /**
     * 以结构默认值新建并保存一个模板。结构未注册时返回 null。
     * id 由名称生成（小写字母、数字、'_'、'-'），与已有 id 冲突时追加序号。
     */
    public synchronized PackerTemplate createTemplate(String structureId, String name, String author) {
        ConfigStructure structure = structureOf(structureId);
        if (structure == null) return null;
        // Example: "My  Cool!Tpl " lowercases to "my  cool!tpl " and becomes "my__cool_tpl_". That
        // collapses to "my_cool_tpl_", and dropping the edge underscore gives my_cool_tpl. A null
        // name, or one with no ASCII letters or digits, ends up empty and falls back to template.
        String base = name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_")
                .replaceAll("_+", "_").replaceAll("^_|_$", "");
        if (base.isEmpty()) base = "template";
        Set<String> taken = new HashSet<>();
        for (PackerTemplate t : cachedTemplates(structureId)) taken.add(t.getId());
        Path dir = structureDir(structure.getModId(), structureId);
        String id = base;
        // Files are checked as well as cached ids because a file that failed to parse is absent
        // from the cache but would still be overwritten. Suffixes start at 2, giving my_cool_tpl,
        // my_cool_tpl_2, my_cool_tpl_3.
        for (int i = 2; taken.contains(id) || Files.exists(dir.resolve(id + ".json")); i++) {
            id = base + "_" + i;
        }
        PackerTemplate template = new PackerTemplate(id, structureId, structure.getModId());
        template.setName(name);
        template.setAuthor(author);
        template.applyDefaults(structure);
        // This runs after applyDefaults, so the stored defaults record the values as they stand
        // once applyDefaults has run.
        template.setDefaults((Map<String, Object>) PackerTemplate.deepCopy(template.getValues()));
        saveTemplate(template);
        return template;
    }

    /** 写入模板文件并更新缓存。 */
    public synchronized void saveTemplate(PackerTemplate template) {
        String structureId = template.getStructureId();
        ConfigStructure structure = structureOf(structureId);
        // A missing mod id is filled in from the registered structure before the directory is
        // chosen.
        if ((template.getModId() == null || template.getModId().isEmpty()) && structure != null) {
            template.setModId(structure.getModId());
        }
        // The timestamp is set before serialization, so the written file carries it.
        template.setModifiedAt(System.currentTimeMillis());
        Path dir = ensureDir(structureDir(template.getModId(), structureId));
        try {
            Files.writeString(dir.resolve(safeName(template.getId()) + ".json"), GSON.toJson(template), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ModConstants.error("[Packer] Cannot save template: " + template.getId(), e);
            // On a write error this returns before touching either cache, so memory never lists a
            // template whose save failed.
            return;
        }
        if (structure != null) {
            // If the cache was empty, cachedTemplates reads the directory now and already finds
            // the file just written. removeIf then drops that parsed copy, so the list holds the
            // caller's own object. Unregistered structures are never cached.
            List<PackerTemplate> list = cachedTemplates(structureId);
            list.removeIf(t -> t.getId().equals(template.getId()));
            list.add(template);
            list.sort(Comparator.comparingLong(PackerTemplate::getCreatedAt));
        }
        PackerTemplate enabled = enabledCache.get(structureId);
        // Saving an enabled template here does not clear other enabled ones; enableTemplate and
        // importJson call disableOthers first for that. A disabled save clears the cache entry
        // only when it held this same id.
        if (template.isEnabled()) {
            enabledCache.put(structureId, template);
        } else if (enabled != null && enabled.getId().equals(template.getId())) {
            enabledCache.remove(structureId);
        }
    }

    /**
     * 删除模板文件。第一个参数可以是结构 id，也可以是 mod id（在该 mod 所有已注册结构中查找）。
     *
     * @return 找到并删除时为 true
     */
    public synchronized boolean deleteTemplate(String modOrStructureId, String templateId) {
        // A structure id selects one structure; otherwise every structure listed for the mod is
        // searched, and only the first file found is deleted.
        List<ConfigStructure> structures = new ArrayList<>();
        ConfigStructure own = structureOf(modOrStructureId);
        if (own != null) {
            structures.add(own);
        } else {
            structures.addAll(PackerRegistry.getInstance().getStructuresForMod(modOrStructureId));
        }
        for (ConfigStructure s : structures) {
            Path file = structureDir(s.getModId(), s.getId()).resolve(safeName(templateId) + ".json");
            try {
                // A missing file moves on to the next structure, while a delete error stops the
                // search and returns false.
                if (!Files.deleteIfExists(file)) continue;
            } catch (IOException e) {
                ModConstants.error("[Packer] Cannot delete template: " + file, e);
                return false;
            }
            List<PackerTemplate> cached = templateCache.get(s.getId());
            // Only caches already loaded are patched; a structure not yet loaded will simply not
            // find the file when it reads the directory later.
            if (cached != null) cached.removeIf(t -> t.getId().equals(templateId));
            PackerTemplate enabled = enabledCache.get(s.getId());
            if (enabled != null && enabled.getId().equals(templateId)) enabledCache.remove(s.getId());
            return true;
        }
        return false;
    }

    // ======================== 启用 / 禁用 ========================

    /**
     * 启用模板；同结构下其他启用的模板被禁用。
     *
     * @throws IllegalArgumentException 模板没有 id 或所属结构未注册（消息直接显示给玩家）
     */
    public synchronized void enableTemplate(PackerTemplate template) {
        // Both checks run before anything changes, so a rejected template leaves every file and
        // cache as it was.
        if (template.getId() == null || template.getId().isEmpty()) {
            throw new IllegalArgumentException("✗ 无法启用：模板缺少 ID");
        }
        if (structureOf(template.getStructureId()) == null) {
            throw new IllegalArgumentException("✗ 无法启用：配置结构未注册 (" + template.getStructureId() + ")");
        }
        // Order matters: the others are disabled and saved first, and then this one is saved
        // enabled, which puts it back into the enabled cache that disableOthers cleared.
        disableOthers(template);
        template.setEnabled(true);
        saveTemplate(template);
    }

    /** 禁用模板。 */
    public synchronized void disableTemplate(PackerTemplate template) {
        template.setEnabled(false);
        saveTemplate(template);
    }

    private void disableOthers(PackerTemplate template) {
        // This iterates a copy because each saveTemplate removes, re-adds and sorts the cached
        // list, which would break an iterator over the list itself.
        for (PackerTemplate t : new ArrayList<>(cachedTemplates(template.getStructureId()))) {
            if (t.isEnabled() && !t.getId().equals(template.getId())) {
                t.setEnabled(false);
                saveTemplate(t);
            }
        }
        enabledCache.remove(template.getStructureId());
    }

    /** 清空模板与启用缓存，下次读取时从磁盘重新加载。 */
    public synchronized void invalidateCache() {
        templateCache.clear();
        enabledCache.clear();
    }

    // ======================== 导出 ========================

    /** 导出某个结构的全部模板到 zip，返回导出数量（没有模板时为 0，不写文件）。 */
    public synchronized int exportTemplatesToZip(String structureId, Path zipPath) {
        // Example: a structure with no templates returns 0 and creates no zip, whereas the list
        // overload given an empty list still writes an empty archive.
        List<PackerTemplate> templates = loadTemplatesForStructure(structureId);
        if (templates.isEmpty()) return 0;
        return exportTemplatesToZip(templates, zipPath);
    }

    /** 导出单个模板到 zip，返回导出数量。 */
    public int exportTemplateToZip(PackerTemplate template, Path zipPath) {
        return exportTemplatesToZip(List.of(template), zipPath);
    }

    /**
     * 导出多个模板到 zip，每个模板一个条目 {@code <structureId>/<templateId>.json}。
     *
     * @return 导出数量，写入失败时为 0
     */
    public synchronized int exportTemplatesToZip(List<PackerTemplate> templates, Path zipPath) {
        try {
            // Parent folders are created first; an existing file at zipPath is replaced.
            if (zipPath.getParent() != null) Files.createDirectories(zipPath.getParent());
            int count = 0;
            Set<String> names = new HashSet<>();
            try (OutputStream out = Files.newOutputStream(zipPath);
                 ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
                for (PackerTemplate t : templates) {
                    // Entry names use safeName, so ids a:b and a/b both map to a_b.json; the name
                    // set keeps the first and leaves the second out of the count.
                    String name = safeName(t.getStructureId()) + "/" + safeName(t.getId()) + ".json";
                    if (!names.add(name)) continue;
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(GSON.toJson(t).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                    count++;
                }
            }
            return count;
        } catch (IOException e) {
            ModConstants.error("[Packer] Export failed: " + zipPath, e);
            return 0;
        }
    }

    // ======================== 导入 ========================

    /** 从 zip 导入，不覆盖已存在的模板。 */
    public int importTemplatesFromZip(Path zipPath) {
        return importTemplatesFromZip(zipPath, false);
    }

    /**
     * 从 zip 导入其中所有 {@code .json} 条目。
     *
     * @return 导入数量（无有效条目或全部跳过时为 0），无法读取压缩包时为 -1
     */
    public synchronized int importTemplatesFromZip(Path zipPath, boolean overwrite) {
        int imported = 0;
        try (InputStream in = Files.newInputStream(zipPath);
             ZipInputStream zip = new ZipInputStream(in, StandardCharsets.UTF_8)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // The folder part of an entry name is ignored; the structure comes from the JSON
                // inside the entry.
                if (entry.isDirectory() || !entry.getName().toLowerCase(Locale.ROOT).endsWith(".json")) continue;
                String json = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                // Only results of 1 are counted; existing templates (0) and invalid entries (-1)
                // are skipped silently. A read error partway through returns -1 even though
                // earlier entries were already saved.
                if (importJson(json, overwrite) > 0) imported++;
            }
        } catch (IOException e) {
            ModConstants.error("[Packer] Import failed: " + zipPath, e);
            return -1;
        }
        return imported;
    }

    /** 从单个 json 文件导入，不覆盖已存在的模板。 */
    public int importTemplateFromFile(Path path) {
        return importTemplateFromFile(path, false);
    }

    /**
     * 从单个文件导入一个模板（按内容解析，不看扩展名）。
     *
     * @return 1 已导入，0 同 id 模板已存在而跳过，-1 失败
     */
    public synchronized int importTemplateFromFile(Path path, boolean overwrite) {
        try {
            return importJson(Files.readString(path, StandardCharsets.UTF_8), overwrite);
        } catch (IOException e) {
            ModConstants.error("[Packer] Import failed: " + path, e);
            return -1;
        }
    }

    /**
     * This is private and unsynchronized, so it must run only from the locked import methods. It
     * returns 1 when saved, 0 when the file exists and overwrite is false, and -1 for unusable
     * JSON.
     */
    private int importJson(String json, boolean overwrite) {
        PackerTemplate template;
        try {
            template = GSON.fromJson(json, PackerTemplate.class);
        } catch (Exception e) {
            ModConstants.warn("[Packer] Invalid template JSON: " + e.getMessage());
            return -1;
        }
        // The id and the structure id are both required because together they choose the file
        // path.
        if (template == null || template.getId() == null || template.getId().isEmpty()
                || template.getStructureId() == null || template.getStructureId().isEmpty()) {
            return -1;
        }
        ConfigStructure structure = structureOf(template.getStructureId());
        // A template that names its own mod is accepted even for an unregistered structure. It is
        // written to disk but, with no structure, stays out of the caches and out of
        // disableOthers.
        if (template.getModId() == null || template.getModId().isEmpty()) {
            if (structure == null) return -1;
            template.setModId(structure.getModId());
        }
        if (template.getValues() == null) template.setValues(new LinkedHashMap<>());
        Path file = structureDir(template.getModId(), template.getStructureId())
                .resolve(safeName(template.getId()) + ".json");
        // The existence check uses the same safeName path that saveTemplate will write.
        if (Files.exists(file) && !overwrite) return 0;
        // An enabled import takes over the enabled slot, disabling the others just as
        // enableTemplate does.
        if (template.isEnabled() && structure != null) disableOthers(template);
        saveTemplate(template);
        return 1;
    }
}
