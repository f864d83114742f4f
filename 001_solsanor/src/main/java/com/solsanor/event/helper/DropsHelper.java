/*
 * Turns an optional drop entry into one extra item entity at a dying entity's position. The entry
 * must list a selector that matches the entity's type, and its item must resolve to something
 * other than air. A count is drawn uniformly from its range and must be positive. The stack may
 * also get an SNBT tag merged in before it is added to the drop collection the caller passes.
 */
package com.solsanor.event.helper;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.solsanor.utils.ModUtils;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Adds the configured drop picked from the weighted loot pool to a dying entity's drops.
 */
public enum DropsHelper {
    INSTANCE;

    /**
     * One drop entry: the item, the entities it applies to (ids or "namespace:CATEGORY"), the
     * count range (both ends included) and an optional SNBT tag for the stack.
     */
    public record LootSting(String itemId, String[] entitys, int min, int max, String tag) {
    }

    public void dropStings(Optional<LootSting> loot, Collection<ItemEntity> drops, ServerLevel level, LivingEntity entity) {
        if (loot.isEmpty()) return;
        LootSting sting = loot.get();
        if (!appliesTo(sting, entity.m_6095_())) return;
        Item item = ModUtils.getItem(sting.itemId());
        if (item == null || item == Items.f_41852_) return;
        // Ordering the ends lets a reversed range still work: min 3 and max 1 draws from 1 to 3,
        // three values.
        int low = Math.min(sting.min(), sting.max());
        int high = Math.max(sting.min(), sting.max());
        int count = low + level.f_46441_.m_188503_(high - low + 1);
        // A range that reaches zero or below can roll a count that drops nothing; 0..2 gives no
        // drop one time in three.
        if (count <= 0) return;
        ItemStack stack = new ItemStack(item, count);
        if (sting.tag() != null && !sting.tag().isBlank()) {
            try {
                // The merge keeps tags the new stack already has and overwrites keys that collide.
                stack.m_41784_().m_128391_(TagParser.m_129359_(sting.tag()));
            } catch (CommandSyntaxException e) {
                // A bad tag is logged and the item still drops without it.
                ModUtils.error("Invalid NBT in drop config: {}", sting.tag());
            }
        }
        drops.add(new ItemEntity(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), stack));
    }

    private static boolean appliesTo(LootSting sting, EntityType<?> type) {
        // A null selector array matches nothing, and null entries inside it are skipped.
        if (sting.entitys() == null) return false;
        for (String selector : sting.entitys()) {
            // The first selector that matches decides, so the order of selectors does not change
            // the result.
            if (selector != null && ModUtils.getEntitiesSmart(selector).contains(type)) return true;
        }
        return false;
    }
}
