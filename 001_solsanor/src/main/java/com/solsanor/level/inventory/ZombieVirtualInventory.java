/*
 * Keeps a per-entity store of 256 item slots, each holding up to 999 items, alongside the entity's
 * normal equipment, and persists it in the entity's persistent data. A static map keyed by entity
 * UUID holds one instance per attached entity. getOrCreate builds an instance, whose constructor
 * reads any saved list. The static batch methods later write dirty instances back and drop
 * instances whose entity died or was removed. Every slot operation takes the instance's read/write
 * lock, and mutations only set the dirty flag, so data is written when a save runs on the server
 * thread. Equipment swaps move single items between slots and the entity's hand or armor slots,
 * checking first that the displaced item will fit.
 */
package com.solsanor.level.inventory;

import com.solsanor.compat.tacz.TaczCombatCompat;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.goal.RevivalTotemHandler;
import com.solsanor.utils.ModUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Blocks;

/**
 * 僵尸虚拟背包系统
 * - 256格逻辑背包
 * - 拾取判断：有用物品（武器、盔甲、方块、食物、图腾）→进背包
 * - NBT持久化
 * - 内存缓存
 */
public class ZombieVirtualInventory {

    // ==================== 常量 ====================
    public static final int SLOT_COUNT = 256;
    /**
     * Per-slot cap used instead of the item's own stack limit, so one slot can hold far more than
     * a normal stack. addItem, canStack and canStoreAfterExtraction all measure free space against
     * it.
     */
    public static final int MAX_STACK_SIZE = 999;

    /**
     * Key under which the slot list is stored in persistent data; hasInventory only tests that
     * this key is present.
     */
    private static final String INVENTORY_KEY = ModUtils.KeyWraps("virtual_inventory");
    // 内存缓存：按实体 UUID 索引
    private static final ConcurrentHashMap<UUID, ZombieVirtualInventory> CACHE = new ConcurrentHashMap<>();

    // 注意：持有 readLock 时不能再获取 writeLock（读锁不能升级为写锁），否则会永久死锁。
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Every instance method reads this once into a local and gives up on null. The static methods
     * compare it by identity to tell a live attachment from a stale instance that shares the UUID.
     */
    private volatile LivingEntity entity;       // 退出缓存后置空，缓存条目不再引用实体
    /**
     * Holds no null after construction: the constructor fills gaps with the shared empty stack,
     * and removals put that stack back instead of leaving a drained stack in place.
     */
    private final ItemStack[] slots;
    // 背包修改只置脏位；NBT 写入在保存时批量执行。
    private volatile boolean dirty = false;

    /**
     * Per-call bounds for cleanupExpiredCache and flushSomeDirty: at most 16 writes and 128
     * visited entries, so a large cache is processed over several calls.
     */
    private static final int MAX_SAVES_PER_BATCH = 16;
    private static final int MAX_SCANS_PER_BATCH = 128;
    /**
     * The cursors persist between calls so each batch resumes where the previous one stopped. An
     * exhausted cursor is replaced with a fresh iterator over CACHE.values(); ConcurrentHashMap
     * iterators tolerate insertions and removals made during the scan.
     */
    private static Iterator<ZombieVirtualInventory> flushCursor = Collections.emptyIterator();
    private static Iterator<ZombieVirtualInventory> cleanupCursor = Collections.emptyIterator();

    // ==================== 构造 ====================
    public ZombieVirtualInventory(LivingEntity entity) {
        this.slots = new ItemStack[SLOT_COUNT];
        this.entity = entity;   // 构造内赋字段：对象未发布，无需锁
        // Loading runs before the fill loop, so only indices not restored from saved data receive
        // the empty stack.
        loadFromNBT();

        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i] == null) {
                slots[i] = ItemStack.f_41583_;
            }
        }
    }

    // ==================== 核心操作 ====================

    public int addItem(ItemStack stack) {
        // Returns how many items did not fit; null or empty input returns 0. It makes two passes:
        // first it tops up matching stacks, then it opens empty slots. Example: 1500 items with
        // one matching slot at 900 adds 99 there, leaving 1401. It then fills one empty slot with
        // 999 and another with 402, and returns 0.
        if (stack == null || stack.m_41619_()) return 0;

        // The write lock is reentrant, which lets swapIntoSlot, withdrawFromSlot and
        // refreshSuppliedMiningTool call addItem while already holding it.
        lock.writeLock().lock();
        try {
            int remaining = stack.m_41613_();

            for (int i = 0; i < SLOT_COUNT && remaining > 0; i++) {
                ItemStack slot = slots[i];
                if (!slot.m_41619_() && canStack(slot, stack)) {
                    int canAdd = Math.min(MAX_STACK_SIZE - slot.m_41613_(), remaining);
                    if (canAdd > 0) {
                        slot.m_41769_(canAdd);
                        remaining -= canAdd;
                    }
                }
            }

            for (int i = 0; i < SLOT_COUNT && remaining > 0; i++) {
                if (slots[i].m_41619_()) {
                    int canAdd = Math.min(MAX_STACK_SIZE, remaining);
                    ItemStack newStack = stack.m_41777_();
                    newStack.m_41764_(canAdd);
                    slots[i] = newStack;
                    remaining -= canAdd;
                }
            }

            // The flag is set only when at least one item was stored; a completely full inventory
            // leaves it untouched.
            if (remaining < stack.m_41613_()) {
                dirty = true;
            }
            return remaining;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Matches by item alone, ignoring tags, and drains the lowest slots first. Returns the amount
     * removed, which is less than count when stock runs short; count <= 0 removes nothing.
     */
    public int removeItem(Item item, int count) {
        lock.writeLock().lock();
        try {
            int removed = 0;
            for (int i = 0; i < SLOT_COUNT && removed < count; i++) {
                ItemStack slot = slots[i];
                if (!slot.m_41619_() && slot.m_41720_() == item) {
                    int canRemove = Math.min(slot.m_41613_(), count - removed);
                    slot.m_41774_(canRemove);
                    removed += canRemove;
                    if (slot.m_41619_()) {
                        slots[i] = ItemStack.f_41583_;
                    }
                }
            }
            if (removed > 0) {
                dirty = true;
            }
            return removed;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /** 按完整物品身份（物品与 NBT）消耗堆叠。 */
    public int removeItemExact(ItemStack matchStack, int count) {
        // Same lowest-slot-first walk as removeItem; only the match test differs.
        lock.writeLock().lock();
        try {
            int removed = 0;
            for (int i = 0; i < SLOT_COUNT && removed < count; i++) {
                ItemStack slot = slots[i];
                if (!slot.m_41619_() && ItemStack.m_150942_(slot, matchStack)) {
                    int canRemove = Math.min(slot.m_41613_(), count - removed);
                    slot.m_41774_(canRemove);
                    removed += canRemove;
                    if (slot.m_41619_()) {
                        slots[i] = ItemStack.f_41583_;
                    }
                }
            }
            if (removed > 0) {
                dirty = true;
            }
            return removed;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean hasItem(Item item, int count) {
        // Returns as soon as the running total reaches count. With count <= 0, the result is true
        // only if at least one matching non-empty slot exists.
        lock.readLock().lock();
        try {
            int total = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.m_41619_() && slot.m_41720_() == item) {
                    total += slot.m_41613_();
                    if (total >= count) return true;
                }
            }
            return false;
        } finally {
            lock.readLock().unlock();
        }
    }

    public int countItem(Item item) {
        // Sums over all slots; the largest possible total is 256 × 999 = 255,744, far from int
        // overflow.
        lock.readLock().lock();
        try {
            int total = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.m_41619_() && slot.m_41720_() == item) {
                    total += slot.m_41613_();
                }
            }
            return total;
        } finally {
            lock.readLock().unlock();
        }
    }

    public ItemStack findFirst(Predicate<ItemStack> predicate) {
        // The predicate runs while the read lock is held, so it must not call methods of this
        // instance that take the write lock. Returns the empty stack when nothing matches.
        lock.readLock().lock();
        try {
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.m_41619_() && predicate.test(slot)) {
                    return slot.m_41777_();
                }
            }
            return ItemStack.f_41583_;
        } finally {
            lock.readLock().unlock();
        }
    }

    /** 查找一个真实可供该手装备的库存物（当前手持物能放回背包，或与之相同）。 */
    public ItemStack findFirstForHand(InteractionHand hand, Predicate<ItemStack> predicate) {
        // A slot qualifies only if the hand's current item matches it exactly, or if that item
        // could be stored back once one item is taken from slot i. This mirrors the room check in
        // swapIntoSlot, so a found stack predicts that the swap has space.
        if (hand == null || predicate == null) return ItemStack.f_41583_;
        lock.readLock().lock();
        try {
            LivingEntity ent = this.entity; // volatile 字段的局部快照
            if (ent == null) return ItemStack.f_41583_;
            ItemStack held = ent.m_21120_(hand);
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.m_41619_() && predicate.test(slot)
                        && (ItemStack.m_150942_(held, slot) || canStoreAfterExtraction(held, i))) {
                    return slot.m_41777_();
                }
            }
            return ItemStack.f_41583_;
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean canWithdrawFromHand(InteractionHand hand) {
        if (hand == null) return false;
        lock.readLock().lock();
        try {
            // Passing -1 as the extraction slot means no slot is counted as drained. The equipment
            // action lock is not consulted here, only in withdrawFromSlot.
            return this.entity != null && !this.entity.m_21120_(hand).m_41619_()
                    && canStoreAfterExtraction(this.entity.m_21120_(hand), -1);
        } finally {
            lock.readLock().unlock();
        }
    }

    public ItemStack peekItem(Item item) {
        // Matches by item alone and returns the lowest matching slot, or the empty stack.
        lock.readLock().lock();
        try {
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.m_41619_() && slot.m_41720_() == item) {
                    return slot.m_41777_();
                }
            }
            return ItemStack.f_41583_;
        } finally {
            lock.readLock().unlock();
        }
    }

    /** 把带 sourceTag 标记的供给工具（背包与双手）换成 expected 材质；都没有时补入一件带标记的新工具。 */
    public boolean refreshSuppliedMiningTool(Item expected, String sourceTag) {
        // Only pickaxes and axes are handled. A supplied tool is one whose tag has sourceTag set
        // true and whose item is the same kind of tool as expected.
        if (!(expected instanceof PickaxeItem) && !(expected instanceof AxeItem)) return false;
        Predicate<ItemStack> supplied = candidate -> candidate.m_41782_()
                && candidate.m_41783_().m_128471_(sourceTag)
                && (expected instanceof PickaxeItem
                ? candidate.m_41720_() instanceof PickaxeItem
                : candidate.m_41720_() instanceof AxeItem);
        lock.writeLock().lock();
        try {
            LivingEntity ent = this.entity; // volatile 字段的局部快照
            // Nothing is changed for a detached or non-alive entity.
            if (ent == null || !ent.m_6084_()) return false;
            // 手上的供给工具需要更换但当前不允许改装备时，直接放弃
            for (EquipmentSlot hand : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
                // This check runs before any slot or hand is modified. A locked hand therefore
                // aborts the whole refresh instead of leaving slots converted and hands unchanged.
                ItemStack stack = ent.m_6844_(hand);
                if (supplied.test(stack) && !stack.m_150930_(expected)
                        && !EquipmentActionLock.canMutate(ent)) return false;
            }
            boolean found = false;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (supplied.test(slots[i])) {
                    found = true;
                    if (!slots[i].m_150930_(expected)) {
                        // Every supplied tool in the inventory is converted, not just the first
                        // one found.
                        slots[i] = changeToolMaterial(slots[i], expected);
                        dirty = true;
                    }
                }
            }
            for (EquipmentSlot hand : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
                ItemStack stack = ent.m_6844_(hand);
                if (!supplied.test(stack)) continue;
                found = true;
                if (!stack.m_150930_(expected)) {
                    ent.m_8061_(hand, changeToolMaterial(stack, expected));
                    // Each hand change is recorded with EquipmentActionLock, as swapIntoSlot does.
                    EquipmentActionLock.recordChange(ent);
                }
            }
            // A supplied tool that already has the expected item still counts as found, so no
            // extra tool is added.
            if (found) return true;
            ItemStack tool = new ItemStack(expected);
            tool.m_41784_().m_128379_(sourceTag, true);
            // The fresh tool carries the marker tag so later refreshes recognise it; returns false
            // when it did not fully fit.
            return addItem(tool) == 0;
        } finally {
            lock.writeLock().unlock();
        }
    }

    private static ItemStack changeToolMaterial(ItemStack old, Item expected) {
        // Keeps the count and the tag, so the sourceTag marker survives. When both items are
        // damageable, the old damage is scaled by the ratio of the two maximums and capped one
        // below the new maximum. For example, damage 125 of 250 becomes 780 of 1561.
        ItemStack replacement = new ItemStack(expected, old.m_41613_());
        if (old.m_41782_()) replacement.m_41751_(old.m_41783_().m_6426_());
        if (old.m_41763_() && replacement.m_41763_()) {
            replacement.m_41721_(Math.min(replacement.m_41776_() - 1,
                    (int) ((double) old.m_41773_() / old.m_41776_() * replacement.m_41776_())));
        }
        return replacement;
    }

    /** 从背包取出一个匹配物品装到手上，原手持物放回背包。 */
    public boolean swapToHand(InteractionHand hand, Item targetItem) {
        if (hand == null || targetItem == null) return false;
        // MAIN_HAND maps to the main-hand slot; any other hand value maps to the offhand slot.
        return swapIntoSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND,
                stack -> stack.m_150930_(targetItem));
    }

    /** 把手持物收回背包（背包放得下且允许改装备时）。 */
    public void withdrawFromHand(InteractionHand hand) {
        if (hand == null) return;
        withdrawFromSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** 取得与原始物品身份完全匹配的库存物装到手上。同 item 不同附魔不算匹配 */
    public boolean swapToHandExact(InteractionHand hand, ItemStack matchStack) {
        if (hand == null || matchStack == null || matchStack.m_41619_()) return false;
        return swapIntoSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND,
                stack -> ItemStack.m_150942_(stack, matchStack));
    }

    /**
     * Returns true without changes when the slot already holds a match. Only hand slots need
     * EquipmentActionLock permission; armor slots do not. The source is the lowest matching slot
     * whose extraction still leaves room for the displaced item.
     */
    private boolean swapIntoSlot(EquipmentSlot equipmentSlot, Predicate<ItemStack> matches) {
        lock.writeLock().lock();
        try {
            LivingEntity ent = this.entity; // volatile 字段的局部快照
            if (ent == null) return false;
            ItemStack current = ent.m_6844_(equipmentSlot);
            if (!current.m_41619_() && matches.test(current)) return true;
            boolean handSlot = equipmentSlot.m_20743_() == EquipmentSlot.Type.HAND;
            if (handSlot && !EquipmentActionLock.canMutate(ent)) return false;
            int source = -1;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].m_41619_() && matches.test(slots[i]) && canStoreAfterExtraction(current, i)) { source = i; break; }
            }
            if (source < 0) return false;

            // One item is split off the source before the displaced item is stored. That lets the
            // displaced item reuse the slot just emptied, which is what canStoreAfterExtraction's
            // accounting assumed.
            ItemStack equipped = slots[source].m_41620_(1);
            if (slots[source].m_41619_()) slots[source] = ItemStack.f_41583_;
            // An empty current item makes this call return 0 with no change.
            addItem(current);
            ent.m_8061_(equipmentSlot, equipped);
            if (handSlot) EquipmentActionLock.recordChange(ent);
            // The flag is set even for an armor swap; the entity's equipment itself is not part of
            // the saved list.
            dirty = true;
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Pure space check with no mutation. The slot at extractionSlot counts as one item smaller,
     * and -1 matches no slot. A slot that is empty, or would be emptied, counts as 999 of free
     * space. A matching slot contributes its headroom, and any other slot contributes nothing.
     * Example: 1500 items, a matching slot at 900 and one empty slot gives 1500 − 99 − 999 = 402,
     * so the result is false.
     */
    private boolean canStoreAfterExtraction(ItemStack stack, int extractionSlot) {
        if (stack.m_41619_()) return true;
        int remaining = stack.m_41613_();
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack slot = slots[i];
            int count = slot.m_41613_() - (i == extractionSlot ? 1 : 0);
            if (slot.m_41619_() || count <= 0) remaining -= MAX_STACK_SIZE;
            else if (ItemStack.m_150942_(slot, stack)) remaining -= Math.max(0, MAX_STACK_SIZE - count);
            if (remaining <= 0) return true;
        }
        return false;
    }

    private void withdrawFromSlot(EquipmentSlot equipmentSlot) {
        lock.writeLock().lock();
        try {
            LivingEntity ent = this.entity; // volatile 字段的局部快照
            if (ent == null) return;
            ItemStack current = ent.m_6844_(equipmentSlot);
            // The room check comes before the lock check; in every failing case the method does
            // nothing and reports nothing.
            if (current.m_41619_() || !canStoreAfterExtraction(current, -1)) return;
            boolean handSlot = equipmentSlot.m_20743_() == EquipmentSlot.Type.HAND;
            if (handSlot && !EquipmentActionLock.canMutate(ent)) return;
            // Room was confirmed above under the same lock, so the whole item is stored before the
            // slot is cleared.
            addItem(current);
            ent.m_8061_(equipmentSlot, ItemStack.f_41583_);
            if (handSlot) EquipmentActionLock.recordChange(ent);
            dirty = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /** 数量与物品身份一起判断。 */
    public boolean hasItemExact(ItemStack matchStack, int count) {
        // Same early exit as hasItem, but matching on item and tag.
        lock.readLock().lock();
        try {
            int total = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.m_41619_() && ItemStack.m_150942_(slot, matchStack)) {
                    total += slot.m_41613_();
                    if (total >= count) return true;
                }
            }
            return false;
        } finally {
            lock.readLock().unlock();
        }
    }

    // 按装备槽交换/收回
    public boolean swapEquipment(EquipmentSlot slot, Item preferredItem) {
        if (slot == null || preferredItem == null) return false;
        // Armor and hand slots share swapIntoSlot; only hand slots are gated by the equipment
        // action lock.
        return swapIntoSlot(slot, stack -> stack.m_150930_(preferredItem));
    }

    public boolean swapEquipmentExact(EquipmentSlot slot, ItemStack match) {
        if (slot == null || match == null || match.m_41619_()) return false;
        return swapIntoSlot(slot, stack -> ItemStack.m_150942_(stack, match));
    }

    public void withdrawEquipment(EquipmentSlot slot) {
        if (slot != null) withdrawFromSlot(slot);
    }

    // ==================== 拾取判断 ====================

    public static boolean isUsefulItem(ItemStack stack) {
        // Decides what tryPickup accepts. When tacz is loaded, guns and stacks whose tag contains
        // AmmoId are accepted first. Otherwise the test covers ranged weapons, the listed tool,
        // armor and block classes, the item's own flag check, a fixed set of specific items, and
        // any digger item.
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();

        if (ModUtils.isloadMod("tacz")) {
            if (TaczCombatCompat.isGun(stack) || (stack.m_41782_() && stack.m_41783_().m_128441_("AmmoId"))) return true;
        }

        return RangedCombatHelper.isVanillaRanged(stack)
                || item instanceof SwordItem || item instanceof AxeItem || item instanceof PickaxeItem
                || item instanceof ArmorItem || item instanceof BlockItem || item.m_41472_()
                || item == Items.f_41996_ || item == Items.f_42747_ || item == Items.f_42740_
                || item == Items.f_42584_ || item == Items.f_42411_ || item == Items.f_42717_
                || item == Items.f_42713_ || item == Items.f_42412_ || item == Items.f_42737_
                || item == Items.f_42738_ || item == Items.f_42523_ || item == Items.f_42589_
                || item == Items.f_42736_ || item == Items.f_42739_ || item == Items.f_42436_
                || item == Items.f_42437_ || item == Items.f_42613_ || item == Items.f_42409_
                || item == Items.f_41855_ || item instanceof DiggerItem;
    }

    public boolean tryPickup(ItemStack stack) {
        // Returns true when at least one item was stored, so a partial pickup also reports
        // success; the leftover count is not returned.
        if (!isUsefulItem(stack)) return false; // 无用物品不进背包
        int remaining = addItem(stack);
        return remaining < stack.m_41613_();
    }

    // ==================== NBT持久化 ====================

    /** 构造期专用：直接读 NBT，对象发布前无需加锁。 */
    private void loadFromNBT() {
        // Only the constructor calls this, before the instance is published, so it reads without
        // the lock.
        LivingEntity ent = this.entity;
        if (ent == null) return;
        CompoundTag persistentData = ent.getPersistentData();
        // Nothing loads when the key is missing or holds a tag of a different type than the list
        // type checked here.
        if (!persistentData.m_128425_(INVENTORY_KEY, 9)) return;

        ListTag list = persistentData.m_128437_(INVENTORY_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slotTag = list.m_128728_(i);
            if (slotTag.m_128456_()) continue;
            // Uses the stored Slot index, falling back to list position. Out-of-range indices are
            // skipped, and a later entry with the same index overwrites an earlier one.
            int slotIdx = slotTag.m_128441_("Slot") ? slotTag.m_128451_("Slot") : i;
            if (slotIdx < 0 || slotIdx >= SLOT_COUNT) continue;
            // ExtendedCount 保存超出 byte 范围的数量：先以 Count=1 解析，再设回真实数量
            CompoundTag serialized = slotTag;
            if (slotTag.m_128451_("ExtendedCount") > 0) {
                serialized = slotTag.m_6426_();
                serialized.m_128344_("Count", (byte) 1);
            }
            ItemStack stack = ItemStack.m_41712_(serialized);
            if (slotTag.m_128441_("ExtendedCount")) {
                stack.m_41764_(slotTag.m_128451_("ExtendedCount"));
            }
            slots[slotIdx] = stack;
        }
    }

    /** 在服务器线程上立即写入 NBT；否则标记为脏，等待后续保存。 */
    public void saveToNBT() {
        // If the immediate write is refused, the instance stays dirty (while still attached) so a
        // later flush can write it.
        if (!saveOnServerThread(false) && entity != null) dirty = true;
    }

    /**
     * Writes only when the level, server and thread checks at the top all pass; otherwise it
     * returns false and leaves the flag as it was.
     */
    private boolean saveOnServerThread(boolean onlyIfDirty) {
        LivingEntity ent = this.entity;
        if (ent == null || ent.m_9236_().m_5776_()) return false;
        MinecraftServer server = ent.m_9236_().m_7654_();
        if (server == null || !server.m_18695_()) return false;

        lock.writeLock().lock();
        try {
            // Re-reading the entity under the lock stops an instance detached after the snapshot
            // from writing into an entity it no longer belongs to.
            if (entity != ent || (onlyIfDirty && !dirty)) return false;
            ListTag list = new ListTag();
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].m_41619_()) {
                    CompoundTag slotTag = new CompoundTag();
                    slots[i].m_41739_(slotTag);
                    // Every written entry carries ExtendedCount and Slot, which loadFromNBT reads
                    // back. The list replaces the whole stored value, so removed items disappear
                    // from saved data.
                    slotTag.m_128405_("ExtendedCount", slots[i].m_41613_());
                    slotTag.m_128405_("Slot", i);
                    list.add(slotTag);
                }
            }
            ent.getPersistentData().m_128365_(INVENTORY_KEY, list);
            // The flag is cleared under the write lock, so no mutation can slip in between
            // serializing and clearing.
            dirty = false;
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * The unlocked read of the volatile flag skips clean instances cheaply; saveOnServerThread
     * checks it again under the lock.
     */
    public boolean flushSaveIfDirty() { return dirty && saveOnServerThread(true); }

    public boolean isDirty() {
        return dirty;
    }

    // ==================== 清理 ====================

    public void clearInventory() {
        // Unlike the save path, this deletes the stored key at once and does no thread check.
        // Clearing the flag keeps a later flush from writing an empty list back.
        lock.writeLock().lock();
        try {
            for (int i = 0; i < SLOT_COUNT; i++) {
                slots[i] = ItemStack.f_41583_;
            }
            LivingEntity ent = this.entity; // volatile 字段的局部快照
            if (ent != null) {
                ent.getPersistentData().m_128473_(INVENTORY_KEY);
            }
            dirty = false;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public List<ItemStack> snapshot() {
        // Same result as getAllItems: non-empty slots in slot order with empties omitted, so list
        // positions are not slot indices.
        lock.readLock().lock();
        try {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].m_41619_()) {
                    items.add(slots[i].m_41777_());
                }
            }
            return items;
        } finally {
            lock.readLock().unlock();
        }
    }

    // ==================== 辅助方法 ====================
    private boolean canStack(ItemStack a, ItemStack b) {
        // Full slots never match, so addItem's first pass skips them.
        return ItemStack.m_150942_(a, b) && a.m_41613_() < MAX_STACK_SIZE;
    }

    public List<ItemStack> getAllItems() {
        lock.readLock().lock();
        try {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].m_41619_()) {
                    items.add(slots[i].m_41777_());
                }
            }
            return items;
        } finally {
            lock.readLock().unlock();
        }
    }

    public int getUsedSlots() {
        // Counts occupied slots, not items; 256 means no empty slot, though matching stacks may
        // still have room.
        lock.readLock().lock();
        try {
            int count = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].m_41619_()) count++;
            }
            return count;
        } finally {
            lock.readLock().unlock();
        }
    }

    // ==================== 静态API ====================
    public static ZombieVirtualInventory getOrCreate(LivingEntity entity) {
        // Returns null for a null or non-alive entity.
        if (entity == null || !entity.m_6084_()) return null;

        // compute 使同一 UUID 的创建原子化；属于旧实体的实例先落盘再解绑。
        return CACHE.compute(entity.m_20148_(), (uuid, cached) -> {
            // Reuse requires the same entity object, not just the same UUID. A different object
            // with that UUID first gets its pending changes flushed to its own data and is
            // detached. The new instance then loads from the new entity's persistent data.
            if (cached != null && cached.entity == entity) return cached;
            if (cached != null) { cached.flushSaveIfDirty(); cached.entity = null; }
            return new ZombieVirtualInventory(entity);
        });
    }

    /** 已挂载的背包，不检查存活（死亡事件里血量已为 0）；没有则返回 null。 */
    public static ZombieVirtualInventory getExisting(LivingEntity entity) {
        // Needs the cached instance to belong to this exact entity object; a stale instance under
        // the same UUID yields null.
        ZombieVirtualInventory cached = entity == null ? null : CACHE.get(entity.m_20148_());
        return cached != null && cached.entity == entity ? cached : null;
    }

    public static boolean hasInventory(LivingEntity entity) {
        // Looks only at the stored key, not the cache, so an attached instance that has never been
        // saved reports false.
        if (entity == null) return false;
        return entity.getPersistentData().m_128441_(INVENTORY_KEY);
    }

    public static void initDefaultInventory(LivingEntity entity, int totemCount, int blockCount) {
        // 僵尸交给 RevivalTotemHandler 专用初始化
        if (entity instanceof Zombie) {
            RevivalTotemHandler.initZombieInventory((Zombie) entity);
            return;
        }
        // 其他实体：按数量放入图腾和方块
        ZombieVirtualInventory inv = getOrCreate(entity);
        if (inv == null) return;
        if (totemCount > 0) inv.addItem(new ItemStack(Items.f_42747_, totemCount));
        if (blockCount > 0) inv.addItem(new ItemStack(Blocks.f_50652_, blockCount));
        // Called off the server thread, this leaves the instance dirty for a later flush.
        inv.saveToNBT();
    }

    public static void cleanupInventory(LivingEntity entity) {
        if (entity == null) return;
        ZombieVirtualInventory cached = CACHE.get(entity.m_20148_());
        // The conditional remove only succeeds for this exact instance, so an instance created
        // concurrently for a new entity stays.
        if (cached != null && cached.entity == entity && CACHE.remove(entity.m_20148_(), cached)) {
            cached.clearInventory();
            cached.entity = null;
        }
        // The stored key is deleted even when no matching instance was cached.
        entity.getPersistentData().m_128473_(INVENTORY_KEY);
    }

    /** 保存前把该实体的脏背包写入 NBT；失败时保持 dirty。 */
    public static void flushForSave(LivingEntity entity) {
        if (entity == null) return;
        ZombieVirtualInventory cached = CACHE.get(entity.m_20148_());
        // Stale instances under the same UUID are not flushed.
        if (cached != null && cached.entity == entity) cached.flushSaveIfDirty();
    }

    /** 校验实例后才删除 UUID 键，旧实例不能删除新实体的挂载；服务端仍为脏时保留。 */
    public static void detachInventory(LivingEntity entity) {
        if (entity == null) return;
        ZombieVirtualInventory cached = CACHE.get(entity.m_20148_());
        if (cached == null || cached.entity != entity) return;
        cached.flushSaveIfDirty();
        // If the write failed on the server side, the instance stays cached so its changes are not
        // lost. On the client side the flag does not block detaching.
        if (cached.dirty && !entity.m_9236_().m_5776_()) return;
        if (CACHE.remove(entity.m_20148_(), cached)) cached.entity = null;
    }

    /** 分批扫描缓存：死亡实体清空背包，已移除实体落盘后解绑。 */
    public static void cleanupExpiredCache() {
        int scanned = 0, saved = 0;
        // Visits at most min(128, cache size) entries and stops early after 16 writes. Dead
        // entities lose their inventory and stored key; removed entities are flushed and detached.
        int limit = Math.min(MAX_SCANS_PER_BATCH, CACHE.size());
        while (scanned < limit && saved < MAX_SAVES_PER_BATCH) {
            if (!cleanupCursor.hasNext()) cleanupCursor = CACHE.values().iterator();
            if (!cleanupCursor.hasNext()) break;
            ZombieVirtualInventory inv = cleanupCursor.next();
            scanned++;
            LivingEntity ent = inv.entity;
            // Detached instances are skipped.
            if (ent == null) continue;
            if (ent.m_21224_()) { cleanupInventory(ent); continue; }
            if (ent.m_213877_()) {
                if (inv.flushSaveIfDirty()) saved++;
                detachInventory(ent);
            }
        }
        // Drops a finished iterator; the next call starts a fresh pass.
        if (!cleanupCursor.hasNext()) cleanupCursor = Collections.emptyIterator();
    }

    public static int flushSomeDirty(int maxSaves) {
        // maxSaves is clamped to 0..16: 40 becomes 16, and a negative value becomes 0, so the loop
        // never runs.
        int limit = Math.max(0, Math.min(maxSaves, MAX_SAVES_PER_BATCH)), saved = 0;
        int scanned = 0, scanLimit = Math.min(MAX_SCANS_PER_BATCH, CACHE.size());
        while (saved < limit && scanned < scanLimit) {
            if (!flushCursor.hasNext()) flushCursor = CACHE.values().iterator();
            if (!flushCursor.hasNext()) break;
            ZombieVirtualInventory inv = flushCursor.next();
            scanned++;
            LivingEntity ent = inv.entity;
            // Only instances that are still the cache's entry for their UUID are written.
            if (ent != null && CACHE.get(ent.m_20148_()) == inv && inv.flushSaveIfDirty()) saved++;
        }
        if (!flushCursor.hasNext()) flushCursor = Collections.emptyIterator();
        return saved;
    }

    public static int flushAllDirty() {
        int saved = 0;
        // Visits the whole cache with no batch limit. Off the server thread every write is refused
        // and the result is 0.
        for (ZombieVirtualInventory inv : CACHE.values()) if (inv.flushSaveIfDirty()) saved++;
        return saved;
    }

    // ==================== TACZ 弹药提取 ====================
    public int extractAmmo(ResourceLocation targetAmmoId, int requestCount) {
        // Returns the amount actually taken, lowest slots first and possibly across several slots.
        // Example: a request of 50 against slots of 30 and 40 takes 30 then 20, returns 50, and
        // leaves 20 in the second slot.
        if (targetAmmoId == null || requestCount <= 0) return 0;

        // 提弹量与槽位减量在同一把锁内完成
        lock.writeLock().lock();
        try {
            int remaining = requestCount;
            for (int i = 0; i < SLOT_COUNT && remaining > 0; i++) {
                ItemStack slot = slots[i];
                if (slot.m_41619_()) continue;
                if (!isTargetAmmo(slot, targetAmmoId)) continue;
                int currentCount = slot.m_41613_();
                if (currentCount <= 0) continue;
                int toExtract = Math.min(remaining, currentCount);
                slot.m_41774_(toExtract);
                remaining -= toExtract;
                if (slot.m_41619_()) slots[i] = ItemStack.f_41583_;
            }
            int extracted = requestCount - remaining;
            if (extracted > 0) dirty = true;
            return extracted;
        } finally {
            lock.writeLock().unlock();
        }
    }

    // 优先用 TACZ 解析弹药 ID，否则比对 NBT 中的 AmmoId 字符串
    private boolean isTargetAmmo(ItemStack stack, ResourceLocation targetAmmoId) {
        // When tacz resolves an id, that id alone decides. The string in the tag is compared only
        // when tacz is absent or resolves nothing.
        if (stack == null || stack.m_41619_()) return false;
        if (ModUtils.isloadMod("tacz")) {
            ResourceLocation ammoId = TaczCombatCompat.ammoId(stack);
            if (ammoId != null) return ammoId.equals(targetAmmoId);
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("AmmoId", 8)) return false;
        String ammoIdStr = tag.m_128461_("AmmoId");
        return targetAmmoId.toString().equals(ammoIdStr);
    }

    public static boolean isAmmoItemStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        // 仅在 TACZ 加载时调用其接口
        if (ModUtils.isloadMod("tacz")) return TaczCombatCompat.isAmmo(stack);
        return false;
    }

    public int countAmmoSlots() {
        // Counts slots, not rounds.
        lock.readLock().lock();
        try {
            int count = 0;
            for (ItemStack slot : slots) {
                if (isAmmoItemStack(slot)) count++;
            }
            return count;
        } finally {
            lock.readLock().unlock();
        }
    }

    public ItemStack getAmmoStackView(int ammoIndex) {
        lock.readLock().lock();
        try {
            // ammoIndex is a raw slot index in 0..255, not a position among ammo slots, so
            // countAmmoSlots does not bound it.
            if (ammoIndex < 0 || ammoIndex >= slots.length) return ItemStack.f_41583_;
            ItemStack slot = slots[ammoIndex];
            return isAmmoItemStack(slot) ? slot.m_41777_() : ItemStack.f_41583_;
        } finally {
            lock.readLock().unlock();
        }
    }

    public int extractAmmoStack(int ammoIndex, int amount) {
        // Returns the count actually taken, or 0.
        return extractAmmoStack(ammoIndex, amount, false).m_41613_();
    }

    public ItemStack extractAmmoStack(int ammoIndex, int amount, boolean simulate) {
        if (amount <= 0 || ammoIndex < 0 || ammoIndex >= slots.length) return ItemStack.f_41583_;
        lock.writeLock().lock();
        try {
            ItemStack slot = slots[ammoIndex];
            if (!isAmmoItemStack(slot)) return ItemStack.f_41583_;
            // Takes at most what the slot holds: asking for 100 from a slot of 64 returns 64. With
            // simulate set, the slot and the dirty flag are left unchanged.
            int toExtract = Math.min(amount, slot.m_41613_());
            ItemStack extracted = slot.m_41777_();
            extracted.m_41764_(toExtract);
            if (!simulate) {
                slot.m_41774_(toExtract);
                if (slot.m_41619_()) slots[ammoIndex] = ItemStack.f_41583_;
                dirty = true;
            }
            return extracted;
        } finally {
            lock.writeLock().unlock();
        }
    }
}
