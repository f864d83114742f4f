/*
 * Carries out item and entity node actions for one player on the server, reading inputs from the
 * context payload and writing the outcome back into it. execute picks the entity or the item
 * branch. Each failing path returns through fail, so a false result is always paired with a reason
 * and a true one with ok.
 */
package org.com.bunkercore.talent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.com.bunkercore.screen.talent.TalentNode;

/**
 * Server side of item and entity nodes. The payload carries "builtin" ("item" or "entity"),
 * "item", "itemMode", "itemCount" and "entity". Success writes "ok"=true; failure returns false
 * with the cause in "reason".
 */
public final class TalentBuiltinNodeActions {

    private TalentBuiltinNodeActions() {}

    public static boolean execute(ServerPlayer player, TalentActionContext context) {
        CompoundTag payload = context.getPayload();
        // Any builtin value other than entity, including a missing one, takes the item branch.
        boolean ok = "entity".equals(payload.m_128461_("builtin"))
                ? spawnEntity(player, payload)
                : applyItem(player, payload);
        if (ok) payload.m_128379_("ok", true);
        return ok;
    }

    /**
     * Returning false lets each failure site record the reason and return in a single statement.
     */
    private static boolean fail(CompoundTag payload, String reason) {
        payload.m_128359_("reason", reason);
        return false;
    }

    // ========== 物品 ==========

    private static boolean applyItem(ServerPlayer player, CompoundTag payload) {
        String itemId = payload.m_128461_("item");
        ResourceLocation location = ResourceLocation.m_135820_(itemId);
        // An id that does not parse and one the registry resolves to Items.f_41852_ are both
        // reported as unknown.
        Item item = location == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(location);
        if (item == Items.f_41852_) return fail(payload, "未知物品: " + itemId);
        // Example: an itemCount of 0, -5 or none at all still acts on one item.
        int count = Math.max(1, payload.m_128451_("itemCount"));

        // A mode that matches no case, including an empty one, is handled as give.
        switch (payload.m_128461_("itemMode")) {
            case TalentNode.ITEM_MODE_CONSUME -> {
                return consume(player, item, count, payload);
            }
            case TalentNode.ITEM_MODE_PLACE -> {
                // 放置一个方块到玩家脚下；不是方块或位置被占用时整份掉落
                BlockPos pos = player.m_20183_();
                ServerLevel level = player.m_284548_();
                // Placement is tried only at the player's own block position, and a successful
                // placement uses up one item. Example: with a count of 5 one block is placed and 4
                // drop; a non-block item or an occupied spot drops all 5.
                if (item instanceof BlockItem blockItem && level.m_8055_(pos).m_60795_()) {
                    level.m_7731_(pos, blockItem.m_40614_().m_49966_(), 3);
                    count--;
                }
                dropAtFeet(player, item, count);
                return true;
            }
            case TalentNode.ITEM_MODE_DROP -> {
                dropAtFeet(player, item, count);
                return true;
            }
            default -> {
                // GIVE：放入背包，放不下的掉在脚下
                give(player, item, count);
                return true;
            }
        }
    }

    private static boolean consume(ServerPlayer player, Item item, int count, CompoundTag payload) {
        Inventory inventory = player.m_150109_();
        // The first pass totals matching items across all slots, so nothing is removed unless the
        // full count is present; a failed check leaves the inventory unchanged.
        int have = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_150930_(item)) have += stack.m_41613_();
        }
        if (have < count) {
            return fail(payload, "物品不足: 需要 " + count + " 个，仅有 " + have + " 个");
        }
        int left = count;
        // Example: needing 10 from stacks of 6 and 8 takes all 6 and then 4, stopping once left
        // reaches zero.
        for (int i = 0; i < inventory.m_6643_() && left > 0; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_150930_(item)) continue;
            int take = Math.min(left, stack.m_41613_());
            stack.m_41774_(take);
            left -= take;
        }
        return true;
    }

    private static void give(ServerPlayer player, Item item, int count) {
        // The count is split into stacks no larger than max. Example: 100 with a max of 64 gives
        // 64, then 36.
        int max = new ItemStack(item).m_41741_();
        while (count > 0) {
            int n = Math.min(count, max);
            ItemStack stack = new ItemStack(item, n);
            player.m_150109_().m_36054_(stack);
            // Whatever the inventory did not take stays in stack and is spawned at the player.
            if (!stack.m_41619_()) spawnItem(player, stack);
            count -= n;
        }
    }

    private static void dropAtFeet(ServerPlayer player, Item item, int count) {
        int max = new ItemStack(item).m_41741_();
        while (count > 0) {
            int n = Math.min(count, max);
            spawnItem(player, new ItemStack(item, n));
            count -= n;
        }
    }

    private static void spawnItem(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.m_284548_();
        level.m_7967_(new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), stack));
    }

    // ========== 实体 ==========

    private static boolean spawnEntity(ServerPlayer player, CompoundTag payload) {
        String entityId = payload.m_128461_("entity");
        ResourceLocation location = ResourceLocation.m_135820_(entityId);
        // Checking the registry before fetching turns an unknown id into a failure message instead
        // of a lookup of a missing key.
        if (location == null || !BuiltInRegistries.f_256780_.m_7804_(location)) {
            return fail(payload, "未知实体: " + entityId);
        }
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(location);
        // 禁止生成玩家
        if (type == EntityType.f_20532_) return fail(payload, "不能生成玩家");
        ServerLevel level = player.m_284548_();
        Entity entity = type.m_20615_(level);
        // A type that cannot be created here yields null and is reported rather than added to the
        // level.
        if (entity == null) return fail(payload, "无法生成实体: " + entityId);
        entity.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        level.m_7967_(entity);
        return true;
    }
}
