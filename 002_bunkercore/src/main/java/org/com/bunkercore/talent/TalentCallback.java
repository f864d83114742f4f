/*
 * Defines the hooks a talent node can implement, each with an empty default, so an implementation
 * overrides only the moments it needs. Client hooks receive just the action context. Every server
 * hook takes the ServerPlayer first and the context second, followed by the event's own objects
 * such as the target, damage source, block position and state, item stack or dimension keys.
 * Because the defaults do nothing, adding a method here breaks no existing implementation.
 */
package org.com.bunkercore.talent;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 天赋节点回调。所有方法默认什么也不做，实现方只覆盖需要的时机。
 * <p>
 * 客户端：onClientClick / onClientResponse / onTick / onReload。
 * 服务端：onServerAction、持续节点的 onServerTick，以及由 TalentEventHandler /
 * TalentActivationRegistry 分发的游戏事件（仅对已激活该回调的玩家调用）。
 */
public interface TalentCallback {

    // ========== 客户端 ==========

    /** 客户端点击节点、请求发往服务端之前 */
    default void onClientClick(TalentActionContext context) {}

    /** 收到服务端对本节点激活的回包 */
    default void onClientResponse(TalentActionContext context) {}

    /** 常驻节点：弹窗打开期间每 tick 调用，payload 含 tickCount */
    default void onTick(TalentActionContext context) {}

    /** 重载节点：树打开 / 重新加载时调用，payload 含 activated */
    default void onReload(TalentActionContext context) {}

    // ========== 服务端 ==========

    /** 服务端执行激活 */
    default void onServerAction(ServerPlayer player, TalentActionContext context) {}

    /** 常驻节点：服务端每 tick 调用，payload 含 tickCount */
    default void onServerTick(ServerPlayer player, TalentActionContext context) {}

    /**
     * Takes only the player and the context, with no event object of its own.
     */
    default void onPlayerLogin(ServerPlayer player, TalentActionContext context) {}

    /**
     * Same two arguments as onPlayerLogin and likewise no event object.
     */
    default void onPlayerLogout(ServerPlayer player, TalentActionContext context) {}

    /**
     * No event object either, so any detail an override needs must come from the player or the
     * context.
     */
    default void onPlayerRespawn(ServerPlayer player, TalentActionContext context) {}

    // ========== 战斗 ==========

    /** 玩家击杀生物 */
    default void onKillEntity(ServerPlayer player, TalentActionContext context, LivingEntity target) {}

    /** 生物死亡（玩家为击杀者或死者） */
    default void onLivingDeath(ServerPlayer player, TalentActionContext context, LivingEntity entity, DamageSource source) {}

    /** 玩家死亡 */
    default void onPlayerDeath(ServerPlayer player, TalentActionContext context, DamageSource source) {}

    /** 玩家对生物造成伤害 */
    default void onDamageEntity(ServerPlayer player, TalentActionContext context, LivingEntity target, float amount) {}

    /** 玩家受到伤害 */
    default void onPlayerHurt(ServerPlayer player, TalentActionContext context, DamageSource source, float amount) {}

    /** 生物受伤（玩家为攻击者或受害者） */
    default void onLivingHurt(ServerPlayer player, TalentActionContext context, LivingEntity entity, DamageSource source, float amount) {}

    /** 玩家暴击，damageModifier 为暴击倍率 */
    default void onCriticalHit(ServerPlayer player, TalentActionContext context, LivingEntity target, float damageModifier) {}

    // ========== 方块 ==========

    default void onBlockBreak(ServerPlayer player, TalentActionContext context, BlockPos pos, BlockState state) {}

    /**
     * Takes a position and a block state, in the same order as onBlockBreak.
     */
    default void onBlockPlace(ServerPlayer player, TalentActionContext context, BlockPos pos, BlockState state) {}

    default void onBlockInteract(ServerPlayer player, TalentActionContext context, BlockPos pos, BlockState state) {}

    // ========== 物品 ==========

    default void onItemCrafted(ServerPlayer player, TalentActionContext context, ItemStack stack) {}

    /**
     * Receives only the stack; nothing else about the pickup is part of the signature.
     */
    default void onItemPickedUp(ServerPlayer player, TalentActionContext context, ItemStack stack) {}

    default void onItemUsed(ServerPlayer player, TalentActionContext context, ItemStack stack) {}

    /** 主手物品变化 */
    default void onItemHeldChange(ServerPlayer player, TalentActionContext context, ItemStack stack) {}

    // ========== 实体 ==========

    default void onEntityInteract(ServerPlayer player, TalentActionContext context, LivingEntity target, ItemStack stack) {}

    /** 生物将玩家设为目标 */
    default void onEntityTarget(ServerPlayer player, TalentActionContext context, LivingEntity entity) {}

    // ========== 移动 / 进度 ==========

    default void onPlayerJump(ServerPlayer player, TalentActionContext context) {}

    /**
     * Both floats are passed through as given; this default neither rounds nor checks them.
     */
    default void onPlayerFall(ServerPlayer player, TalentActionContext context, float distance, float damageMultiplier) {}

    /**
     * levels is a plain int, and the default ignores it.
     */
    default void onXpLevelChange(ServerPlayer player, TalentActionContext context, int levels) {}

    /**
     * Receives the Advancement object itself rather than only its id.
     */
    default void onAdvancement(ServerPlayer player, TalentActionContext context, Advancement advancement) {}

    /**
     * Both dimension keys are passed, the source first and the target second, so an override can
     * compare them.
     */
    default void onDimensionChange(ServerPlayer player, TalentActionContext context, ResourceKey<Level> from, ResourceKey<Level> to) {}
}
