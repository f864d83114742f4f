/*
 * Runs a hook projectile that flies under gravity until it hits an entity, then stays attached to
 * that entity and follows it. Retrieving the hook pulls the hooked entity toward the owner. If
 * that entity is a player, retrieval may also take one item stack from the player. The server
 * records the hooked entity through synced data as its id plus one. Clients rebuild the field from
 * that value in m_7350_. The tick logic switches on currentState, and retrieve() is the only path
 * that applies the pull and the theft before the hook is removed.
 */
package com.solsanor.level.register.entity.item.entity;

import com.solsanor.config.ConfigData;
import com.solsanor.level.register.RegisterEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Hook entity that can latch onto an entity and pull it toward its owner when
 * retrieved; a hooked player may lose an item to the hook.
 */
public class FishingHook extends Projectile {
        // 0 means no hooked entity, otherwise the hooked entity's id + 1
        private static final EntityDataAccessor<Integer> DATA_HOOKED_ENTITY = SynchedEntityData.m_135353_(FishingHook.class, EntityDataSerializers.f_135028_);
        /**
         * Counts consecutive ticks on the ground; tick() removes the hook once it reaches 1200 and
         * resets it to 0 whenever the hook is airborne.
         */
        private int life;
        @Nullable
        private Entity hookedIn;
        private FishHookState currentState = FishHookState.FLYING;

        public FishingHook(EntityType<? extends FishingHook> entityType, Level level) {
                super(entityType, level);
                // Marked so the hook is not culled, letting the line stay visible while the owner
                // looks away.
                this.f_19811_ = true;
        }

        public FishingHook(Entity owner, Level level) {
                this(RegisterEntity.FISHING_HOOK.get(), level);
                // The owner must be set here, since tick() removes an ownerless hook on its first
                // tick.
                this.m_5602_(owner);
        }

        @Override
        protected void m_8097_() {
                this.m_20088_().m_135372_(DATA_HOOKED_ENTITY, 0);
        }

        @Override
        public void m_7350_(EntityDataAccessor<?> accessor) {
                // Entity ids can be 0, so the value is decoded by subtracting one. A synced 0
                // clears the field, and 5 resolves entity 4.
                if (DATA_HOOKED_ENTITY.equals(accessor)) {
                        int id = this.m_20088_().m_135370_(DATA_HOOKED_ENTITY);
                        this.hookedIn = id > 0 ? this.m_9236_().m_6815_(id - 1) : null;
                }

                super.m_7350_(accessor);
        }

        @Override
        public boolean m_6783_(double distanceSqr) {
                // 4096 is 64 squared, so the hook renders within 64 blocks.
                return distanceSqr < 4096.0;
        }

        @Override
        public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        }

        @Override
        public void m_8119_() {
                super.m_8119_();
                Entity owner = this.m_19749_();

                if (owner != null && owner.m_6084_()) {
                        // 1024 is 32 squared. The hook is removed beyond 32 blocks from the owner,
                        // but this tick keeps running.
                        if (this.m_20280_(owner) > 1024.0) {
                                this.m_146870_();
                        }

                        if (this.m_20096_()) {
                                this.life++;
                                if (this.life >= 1200) {
                                        this.m_146870_();
                                        return;
                                }
                        } else {
                                this.life = 0;
                        }
                } else {
                        this.m_146870_();
                        return;
                }

                // Height of water at the hook's block; it stays 0 for any other fluid or air.
                float fluidHeight = 0.0F;
                BlockPos blockPos = this.m_20183_();
                FluidState fluidState = this.m_9236_().m_6425_(blockPos);
                if (fluidState.m_205070_(FluidTags.f_13131_)) {
                        fluidHeight = fluidState.m_76155_(this.m_9236_(), blockPos);
                }

                boolean isUnderwater = fluidHeight > 0.0F;
                if (this.currentState == FishHookState.FLYING) {
                        // A hit recorded by m_5790_ or a sync takes effect on the next tick.
                        // Motion is zeroed and the state switches before any further movement.
                        if (this.hookedIn != null) {
                                this.m_20256_(Vec3.f_82478_);
                                this.currentState = FishHookState.HOOKED_IN_ENTITY;
                                return;
                        }

                        if (isUnderwater) {
                                // In water while flying, the velocity is damped and the tick ends
                                // without moving the hook.
                                this.m_20256_(this.m_20184_().m_82542_(0.3, 0.2, 0.3));
                                return;
                        }

                        this.checkCollision();
                } else if (this.currentState == FishHookState.HOOKED_IN_ENTITY) {
                        if (this.hookedIn != null) {
                                // The hook rides at 0.8 of the target's height for as long as the
                                // target exists in the same dimension. Otherwise it detaches and
                                // falls back to flying.
                                if (!this.hookedIn.m_213877_() && this.hookedIn.m_9236_().m_46472_() == this.m_9236_().m_46472_()) {
                                        this.m_6034_(this.hookedIn.m_20185_(), this.hookedIn.m_20227_(0.8), this.hookedIn.m_20189_());
                                } else {
                                        this.setHookedEntity(null);
                                        this.currentState = FishHookState.FLYING;
                                }
                        }

                        // A hooked hook never reaches the gravity and move steps below.
                        return;
                }

                if (!fluidState.m_205070_(FluidTags.f_13131_)) {
                        // Gravity of 0.03 per tick is skipped inside water.
                        this.m_20256_(this.m_20184_().m_82520_(0.0, -0.03, 0.0));
                }

                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_37283_();
                // A flying hook that lands or hits a wall stops dead before the drag is applied.
                if (this.currentState == FishHookState.FLYING && (this.m_20096_() || this.f_19862_)) {
                        this.m_20256_(Vec3.f_82478_);
                }

                // Air drag: 4% of velocity is lost each tick.
                this.m_20256_(this.m_20184_().m_82490_(0.96));
                this.m_20090_();
        }

        private void checkCollision() {
                HitResult hitResult = ProjectileUtil.m_278158_(this, this::m_5603_);
                // a cancelled impact event skips the hit
                if (hitResult.m_6662_() == HitResult.Type.MISS || !ForgeEventFactory.onProjectileImpact(this, hitResult)) {
                        this.m_6532_(hitResult);
                }
        }

        @Override
        protected boolean m_5603_(Entity entity) {
                // Besides whatever the base projectile accepts, a live dropped item can also be
                // hooked.
                return super.m_5603_(entity) || entity.m_6084_() && entity instanceof ItemEntity;
        }

        @Override
        protected void m_5790_(EntityHitResult result) {
                super.m_5790_(result);
                // Only the server sets the target; clients learn it through DATA_HOOKED_ENTITY.
                if (!this.m_9236_().f_46443_) {
                        this.setHookedEntity(result.m_82443_());
                }

        }

        @Override
        protected void m_8060_(BlockHitResult result) {
                super.m_8060_(result);
                // The direction of travel is kept, while the speed is set to the value
                // result.m_82448_(this) gives for this hook.
                this.m_20256_(this.m_20184_().m_82541_().m_82490_(result.m_82448_(this)));
        }

        private void setHookedEntity(@Nullable Entity entity) {
                this.hookedIn = entity;
                // Writing the synced value triggers m_7350_ on clients, which resolve the same
                // entity.
                this.m_20088_().m_135381_(DATA_HOOKED_ENTITY, entity == null ? 0 : entity.m_19879_() + 1);
        }

        @Override
        public void m_7380_(CompoundTag tag) {
        }

        @Override
        public void m_7378_(CompoundTag tag) {
        }

        /**
         * Server only. Without an owner the hook is left in place, so tick() removes it instead.
         */
        public void retrieve() {
                if (!this.m_9236_().f_46443_) {
                        Entity owner = this.m_19749_();
                        if (owner == null) {
                                return;
                        }

                        if (this.hookedIn != null) {
                                this.pullEntity(this.hookedIn);
                                // Event 31 lets a hooked local player apply the same pull on its
                                // own client in m_7822_.
                                this.m_9236_().m_7605_(this, (byte)31);
                                if (this.hookedIn instanceof Player playerHookedIn) {
                                        stealFromPlayer(playerHookedIn);
                                }
                        }

                        this.m_146870_();
                }

        }

        /**
         * Chooses the slot to steal from: the selected hotbar slot, then the
         * off-hand, then the armour slots, then the rest of the hotbar, then
         * the main inventory. Returns the first non-empty slot in that order,
         * or {@code -1} when the inventory is empty.
         * <p>
         * Returns the inventory slot index used by {@link Inventory#m_8020_(int)}
         * and {@link Inventory#m_7407_(int, int)}.
         */
        public static int pickStealSlot(Inventory inventory) {
                if (inventory.m_7983_()) {
                        return -1;
                }
                int mainSelected = inventory.f_35977_;
                // Slot layout assumed: main items first, then armour, then the off-hand. With 36
                // items and 4 armour, armour is 36 to 39 and the off-hand is 40.
                int armorStart = inventory.f_35974_.size();
                int offhandSlot = armorStart + inventory.f_35975_.size();
                List<Integer> orderedCandidates = new ArrayList<>(inventory.f_35974_.size() + 2);
                // With slot 3 selected, the order is 3, 40, 36 to 39, 0 to 2, 4 to 8, then 9 to
                // 35.
                orderedCandidates.add(mainSelected);
                orderedCandidates.add(offhandSlot);
                for (int i = armorStart; i < armorStart + inventory.f_35975_.size(); i++) {
                        orderedCandidates.add(i);
                }
                // The hotbar is taken as the first 9 main slots, skipping the selected one already
                // queued.
                for (int i = 0; i < 9; i++) {
                        if (i != mainSelected) {
                                orderedCandidates.add(i);
                        }
                }
                for (int i = 9; i < inventory.f_35974_.size(); i++) {
                        orderedCandidates.add(i);
                }
                for (int idx : orderedCandidates) {
                        if (!inventory.m_8020_(idx).m_41619_()) {
                                return idx;
                        }
                }
                return -1;
        }

        /** Steal chance used when the config value is not available. */
        private static final float STEAL_CHANCE = 0.1f;

        /**
         * Per-retrieval steal chance from the common config, clamped to
         * {@code [0.0, 1.0]}. Falls back to {@link #STEAL_CHANCE} when the
         * template is disabled or the config is not loaded.
         */
        private static float stealChance() {
                // Clamping means a configured 1.5 behaves as 1 (always steal) and -0.2 as 0
                // (never).
                if (ConfigData.isTemplateEnabled() && ConfigData.commonConfigData != null) {
                        return Math.max(0f, Math.min(1f, ConfigData.commonConfigData.fishingStealChance));
                }
                return STEAL_CHANCE;
        }

        private final Random random = new Random();

        private void stealFromPlayer(Player player) {
                // Creative and spectator players are never robbed.
                if (player.m_7500_() || player.m_5833_()) return;
                // nextFloat lies in [0, 1), so a chance of 0.1 steals on about one retrieval in
                // ten and a chance of 1 always steals.
                if (this.random.nextFloat() >= stealChance()) return;
                Inventory inventory = player.m_150109_();
                int slot = pickStealSlot(inventory);
                if (slot < 0) return;
                // The stack is copied for the dropped item before the slot is emptied, so the drop
                // keeps the full count.
                ItemStack stack = inventory.m_8020_(slot);

                // Spawned at the hooked player's feet position horizontally and at eye height,
                // with no initial motion.
                ItemEntity itemEntity = new ItemEntity(this.m_9236_(),
                                this.hookedIn.m_20182_().f_82479_,
                                this.hookedIn.m_20188_(),
                                this.hookedIn.m_20182_().f_82481_,
                                stack.m_41777_(),
                                0d,0d,0d);
                // A pickup delay stops the victim from catching the item immediately. The pull
                // then sends it toward the owner.
                itemEntity.m_32060_();
                pullEntity(itemEntity);
                this.m_9236_().m_7967_(itemEntity);
                // 256 is at least any stack size, so the whole stack in the slot is removed.
                inventory.m_7407_(slot, 256);
        }

        @Override
        public void m_7822_(byte id) {
                // Only the client controlling the hooked player repeats the pull, because that
                // client moves its own player.
                if (id == 31 && this.m_9236_().f_46443_ && this.hookedIn instanceof Player && ((Player)this.hookedIn).m_7578_()) {
                        this.pullEntity(this.hookedIn);
                }

                super.m_7822_(id);
        }

        protected void pullEntity(Entity entity) {
                Entity owner = this.m_19749_();
                if (owner != null) {
                        // The pull is scaled from the hook-to-owner offset, with the vertical part
                        // at least 1. For an owner 10 blocks east and 2 below, a living target
                        // gets (10, 1, 0) × 0.3 = (3, 0.3, 0), added to its motion.
                        Vec3 pull = (new Vec3(owner.m_20185_() - this.m_20185_(), Math.max(owner.m_20186_() - this.m_20186_(), 1.0), owner.m_20189_() - this.m_20189_())).m_82490_(entity instanceof LivingEntity ? 0.3 : 0.1);
                        entity.m_8127_();
                        entity.m_20256_(entity.m_20184_().m_82549_(pull));
                }

        }

        @Override
        protected Entity.MovementEmission m_142319_() {
                // The hook makes no step sounds and triggers no movement events.
                return MovementEmission.NONE;
        }

        @Override
        public void m_142687_(Entity.RemovalReason reason) {
                super.m_142687_(reason);
        }

        @Override
        public void m_142036_() {
        }

        @Override
        public void m_5602_(@Nullable Entity owner) {
                super.m_5602_(owner);
        }

        @Nullable
        public Entity getHookedIn() {
                return this.hookedIn;
        }

        @Override
        public boolean m_6072_() {
                // Returning false keeps the hook from changing dimensions, for example through
                // portals.
                return false;
        }

        @Override
        public void m_141965_(@NotNull ClientboundAddEntityPacket packet) {
                super.m_141965_(packet);
        }

        enum FishHookState {
                FLYING,
                HOOKED_IN_ENTITY,
                /**
                 * No code in this class assigns ON_GROUND.
                 */
                ON_GROUND
        }
}
