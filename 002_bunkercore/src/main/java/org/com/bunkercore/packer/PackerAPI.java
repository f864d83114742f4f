/*
 * A process-wide singleton that fronts the Packer feature. Structure lookups, entry and button
 * extensions and template storage are forwarded to PackerRegistry and PackerManager, while this
 * class adds its own hook layer around template changes. Validators, save listeners, enable
 * listeners and the chained enable and disable callbacks are held here. They run in a fixed order
 * from saveTemplate, enableTemplate, disableTemplate and the import overloads that take an
 * overwrite flag. Hooks must be registered before the operations that should trigger them, since
 * registering never replays earlier events.
 */
package org.com.bunkercore.packer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.com.bunkercore.packer.builder.ConfigStructureBuilder;
import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.PackerTemplate;
import org.com.bunkercore.packer.screen.PackerSelectScreen;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.utils.ModConstants;

/**
 * Packer 模块的统一外部接口。
 *
 * <p>所有外部 mod 通过此类注册配置结构、管理模板、监听事件。
 * 类对外暴露的是抽象接口，内部实现由 {@link PackerRegistry} 和 {@link PackerManager} 管理。
 *
 * <p>使用示例：
 * <pre>{@code
 * PackerAPI api = PackerAPI.getInstance();
 *
 * // 注册配置结构
 * api.registerStructure(structure);
 *
 * // 注册按钮回调
 * api.registerButtonCallback("myResetBtn", () -> resetSomething());
 *
 * // 注册动态分组工厂
 * api.registerDynamicGroupFactory("myFactory", () -> new SubGroupEntry("dynamic"));
 *
 * // 监听模板保存
 * api.addSavedTemplateListener(tmpl -> applyConfig(tmpl));
 *
 * // 打开模板管理界面
 * api.openTemplateManager();
 * }</pre>
 */
public class PackerAPI {

    private static final PackerAPI INSTANCE = new PackerAPI();

    /**
     * Run by saveTemplate after the validators and before the template is handed to PackerManager.
     */
    private final List<Consumer<PackerTemplate>> savedListeners = new ArrayList<>();
    /**
     * Held as a single composed consumer rather than a list. onTemplateEnabled folds each new
     * callback in with andThen, so null means none is registered and callbacks run in registration
     * order. If one throws, the ones after it are skipped.
     */
    private Consumer<PackerTemplate> enableCallback;
    /**
     * Built the same way by onTemplateDisabled and run only by disableTemplate.
     */
    private Consumer<PackerTemplate> disableCallback;

    /** 模板校验器列表（在保存或启用模板时同步执行，可修改 values） */
    private final List<Consumer<PackerTemplate>> validators = new CopyOnWriteArrayList<>();
    /** 模板启用监听器列表（模板启用或在启用状态下保存后触发） */
    private final List<Consumer<PackerTemplate>> enabledListeners = new CopyOnWriteArrayList<>();

    /**
     * Private, so INSTANCE, created eagerly when the class loads, is the only instance.
     */
    private PackerAPI() {}

    public static PackerAPI getInstance() {
        return INSTANCE;
    }

    // ======================== 结构注册 ========================

    /** 注册配置结构 */
    public void registerStructure(ConfigStructure structure) {
        // The registry stores the structure under its id, replacing any structure already
        // registered with that id.
        PackerRegistry.getInstance().registerStructure(structure);
        ModConstants.info("[Packer] Registered config structure: " + structure.getId());
    }

    /** 获取已注册的结构 **/
    public ConfigStructure getStructure(String id) {
        return PackerRegistry.getInstance().getStructure(id);
    }

    /** 获取某个 mod 下所有结构 **/
    public List<ConfigStructure> getStructuresForMod(String modId) {
        return PackerRegistry.getInstance().getStructuresForMod(modId);
    }

    /** 获取所有已注册结构 **/
    public List<ConfigStructure> getAllStructures() {
        return PackerRegistry.getInstance().getAllStructures();
    }

    // ======================== 注册表交互 ========================

    /** 注册自定义 ConfigEntry 工厂 **/
    public void registerEntryType(String typeId, PackerRegistry.EntryFactory factory) {
        PackerRegistry.getInstance().registerEntryType(typeId, factory);
    }

    /** 注册按钮回调 **/
    public void registerButtonCallback(String id, Runnable callback) {
        PackerRegistry.getInstance().registerButtonCallback(id, callback);
    }

    /** 注册动态分组工厂 **/
    public void registerDynamicGroupFactory(String id, Supplier<ConfigEntry> factory) {
        PackerRegistry.getInstance().registerDynamicGroupFactory(id, factory);
    }

    // ======================== 模板管理 ========================

    /** 获取某个结构的所有模板 **/
    public List<PackerTemplate> loadTemplates(String structureId) {
        return PackerManager.getInstance().loadTemplates(structureId);
    }

    /** 加载某个结构的模板列表。 */
    public List<PackerTemplate> loadTemplatesForStructure(String structureId) {
        return PackerManager.getInstance().loadTemplatesForStructure(structureId);
    }

    /**
     * 保存模板（外部更改的值，例如通过代码直接保存）
     *
     * <p>保存操作会先执行所有已注册的 {@link #addTemplateValidator} 校验器（可用于校验或修正 values），
     * 然后写入磁盘。若模板处于启用状态，还会触发所有 {@link #addEnabledTemplateListener} 监听器。
     */
    public void saveTemplate(PackerTemplate template) {
        // --- 先运行校验器（可修改 values），再保存到磁盘 ---
        validators.forEach(v -> v.accept(template));
        // Save listeners see the values after validators have adjusted them, before the template
        // is written.
        savedListeners.forEach(l -> l.accept(template));
        PackerManager.getInstance().saveTemplate(template);
        // 如果模板处于启用状态，通知启用监听器
        if (template.isEnabled()) {
            enabledListeners.forEach(l -> l.accept(template));
            if (enableCallback != null) {
                enableCallback.accept(template);
            }
        }
    }

    /** 创建新模板 **/
    public PackerTemplate createTemplate(String structureId, String templateName, String author) {
        return PackerManager.getInstance().createTemplate(structureId, templateName, author);
    }

    /** 删除模板 **/
    public boolean deleteTemplate(String modOrStructureId, String templateId) {
        return PackerManager.getInstance().deleteTemplate(modOrStructureId, templateId);
    }

    /** 启用模板并触发回调 **/
    public void enableTemplate(PackerTemplate template) {
        // --- 先运行校验器，再执行启用逻辑 ---
        validators.forEach(v -> v.accept(template));
        // No save listeners run here. The validators' changes reach the manager's enable logic,
        // and then the enable listeners and the chained callback follow, in the same order
        // saveTemplate uses.
        PackerManager.getInstance().enableTemplate(template);
        // --- 触发启用监听器 ---
        enabledListeners.forEach(l -> l.accept(template));
        // --- 触发启用回调 ---
        if (enableCallback != null) {
            enableCallback.accept(template);
        }
    }

    /** 禁用模板 **/
    public void disableTemplate(PackerTemplate template) {
        // No validators or listener lists are involved; only the chained disable callback runs,
        // after the manager call.
        PackerManager.getInstance().disableTemplate(template);
        if (disableCallback != null) {
            disableCallback.accept(template);
        }
    }

    /** 获取某个结构当前启用的模板（可能为 null） **/
    public PackerTemplate getEnabledTemplate(String structureId) {
        return PackerManager.getInstance().getEnabledTemplate(structureId);
    }

    /** 获取某个结构当前启用模板的值表 **/
    public Map<String, Object> getEnabledValues(String structureId) {
        return PackerManager.getInstance().getEnabledValues(structureId);
    }

    // ======================== 回调注册 ========================

    /** 注册模板启用回调 **/
    public void onTemplateEnabled(Consumer<PackerTemplate> callback) {
        // Example: registering A and then B leaves A.andThen(B), so enabling a template runs A and
        // then B.
        this.enableCallback = (this.enableCallback == null)
            ? callback : this.enableCallback.andThen(callback);
    }

    /** 注册模板保存回调（在校验器之后、写入文件之前触发） */
    public void addSavedTemplateListener(Consumer<PackerTemplate> listener) {
        // requireNonNull rejects null at registration, so the forEach loops never meet a null
        // element; the two methods below follow the same rule.
        this.savedListeners.add(Objects.requireNonNull(listener));
    }

    /** 注册模板启用监听器（模板启用时或在启用状态下保存后触发） */
    public void addEnabledTemplateListener(Consumer<PackerTemplate> listener) {
        this.enabledListeners.add(Objects.requireNonNull(listener));
    }

    /**
     * 注册模板保存前校验器（在 {@link #saveTemplate} → 写入磁盘 之前同步执行，可修改 values）。
     *
     * <p>校验器可用于：
     * <ul>
     *   <li>校验范围越界并修正值</li>
     *   <li>类型强制转换</li>
     *   <li>补充默认值</li>
     * </ul>
     *
     * <p>校验器中对 {@link PackerTemplate#getValues()} 的修改会被写入磁盘。
     */
    public void addTemplateValidator(Consumer<PackerTemplate> validator) {
        this.validators.add(Objects.requireNonNull(validator));
    }

    /** 注册模板禁用回调 **/
    public void onTemplateDisabled(Consumer<PackerTemplate> callback) {
        // Composed like onTemplateEnabled, so disable callbacks also run in registration order.
        this.disableCallback = (this.disableCallback == null)
            ? callback : this.disableCallback.andThen(callback);
    }

    // ======================== UI ========================

    /** 打开默认的模板管理界面 **/
    @OnlyIn(Dist.CLIENT)
    public void openTemplateManager() {
        openTemplateManager(null);
    }

    /** 打开模板管理界面，并设置返回页 **/
    @OnlyIn(Dist.CLIENT)
    public void openTemplateManager(Screen returnScreen) {
        // Builds a new PackerSelectScreen around returnScreen and hands it to m_91152_ on the
        // client instance. @OnlyIn keeps this method off the dedicated server.
        Minecraft.m_91087_().m_91152_(new PackerSelectScreen(returnScreen));
    }

    // ======================== 工具 ========================

    /** 获取结构对应的模板存储目录 **/
    public Path getTemplateDir(String structureId) {
        return PackerManager.getInstance().getTemplateDir(structureId);
    }

    /** 通过 Builder 创建结构。 */
    public ConfigStructureBuilder defineStructure(String modId, String structureId) {
        // ConfigStructureBuilder.create takes structureId first, so the two arguments are passed
        // in the reverse order of this method's parameters.
        return ConfigStructureBuilder.create(structureId, modId);
    }

    // ======================== 导入/导出 ========================

    /**
     * 导出指定结构的所有模板到 zip
     *
     * @return 成功导出数量
     */
    public int exportTemplates(String structureId, Path zipPath) {
        return PackerManager.getInstance().exportTemplatesToZip(structureId, zipPath);
    }

    /**
     * 导出单个模板到 zip
     *
     * @return 成功导出数量
     */
    public int exportTemplate(PackerTemplate template, Path zipPath) {
        return PackerManager.getInstance().exportTemplateToZip(template, zipPath);
    }

    /**
     * 从 zip 导入模板
     *
     * @return 成功导入数量
     */
    public int importTemplates(Path zipPath) {
        // Unlike the overload with an overwrite flag, this one fires no listeners or callbacks
        // after importing.
        return PackerManager.getInstance().importTemplatesFromZip(zipPath);
    }

    /**
     * 从 zip 导入模板，导入成功后通知各结构当前启用的模板
     *
     * @return 成功导入数量
     */
    public int importTemplates(Path zipPath, boolean overwrite) {
        int count = PackerManager.getInstance().importTemplatesFromZip(zipPath, overwrite);
        // A count of 0 means nothing came in, so no hooks are woken. Any positive count triggers
        // one pass over all structures.
        if (count > 0) {
            notifyImportedActiveTemplates();
        }
        return count;
    }

    /**
     * 从单个文件导入模板
     *
     * @return 成功导入数量
     */
    public int importTemplate(Path path) {
        // Also fires no hooks; only the overload with overwrite notifies after a successful
        // import.
        return PackerManager.getInstance().importTemplateFromFile(path);
    }

    /**
     * 从单个文件导入模板，导入成功后通知各结构当前启用的模板
     *
     * @return 成功导入数量
     */
    public int importTemplate(Path path, boolean overwrite) {
        int count = PackerManager.getInstance().importTemplateFromFile(path, overwrite);
        if (count > 0) {
            notifyImportedActiveTemplates();
        }
        return count;
    }

    /**
     * Fires the enable listeners and then the enable callback once for each registered structure
     * that has an enabled template, whether or not the import touched that structure. Structures
     * with no enabled template are skipped. Example: with three registered structures, two of them
     * enabled, this runs two rounds of notifications.
     */
    private void notifyImportedActiveTemplates() {
        for (ConfigStructure structure : getAllStructures()) {
            PackerTemplate enabled = PackerManager.getInstance().getEnabledTemplate(structure.getId());
            if (enabled != null) {
                enabledListeners.forEach(l -> l.accept(enabled));
                if (enableCallback != null) {
                    enableCallback.accept(enabled);
                }
            }
        }
    }
}
