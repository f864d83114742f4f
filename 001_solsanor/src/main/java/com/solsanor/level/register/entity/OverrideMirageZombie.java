/*
 * Defines a zombie variant with raised attributes that deals damage under its own damage type and
 * holds chunks loaded around itself. The spawn hook marks it with IDENTIFY_TAG and the name
 * Override Mirage. The attack override builds a DamageSource from MIRAGE_DAMAGE_KEY with this
 * entity passed as both entity arguments. A FORCE_LOAD_TICKET at distance 3 is taken when the
 * entity joins the world and rechecked on every twentieth tick. That ticket is released when the
 * entity leaves, with ticketLevel and ticketChunk recording the single ticket currently held.
 */
package com.solsanor.level.register.entity;

import javax.annotation.Nonnull;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public class OverrideMirageZombie extends Zombie {
    public static final String IDENTIFY_TAG = "override_mirage";

    public static final ResourceKey<DamageType> MIRAGE_DAMAGE_KEY = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("solsanor", "override_mirage")
    );

    /**
     * The ticket value is this entity's m_19879_ number, ordered with Integer::compare.
     */
    public static final TicketType<Integer> FORCE_LOAD_TICKET =
            TicketType.m_9462_("eod_mirage_forceload", Integer::compare);

    private static final int FORCE_LOAD_DISTANCE = 3;

    @Nullable
    private ServerLevel ticketLevel;
    @Nullable
    private ChunkPos ticketChunk;

    public OverrideMirageZombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_34328_() {
        // The f_22281_ value set here, 50.0, is what the attack reads as its damage unless
        // modifiers change it.
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 1000.0)
                .m_22268_(Attributes.f_22281_, 50.0)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    @Override
    public SpawnGroupData m_6518_(@Nonnull ServerLevelAccessor level, @Nonnull DifficultyInstance difficulty,
            @Nonnull MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, dataTag);
        this.m_20049_(IDENTIFY_TAG);
        this.m_6593_(Component.m_237113_("Override Mirage"));
        this.m_20340_(true);
        this.m_21530_();
        this.m_21553_(false);
        return data;
    }

    private DamageSource mirageDamageSource() {
        Holder<DamageType> holder = m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(MIRAGE_DAMAGE_KEY);
        // The damage type is looked up by key in the level's registry on every attack rather than
        // being cached.
        return new DamageSource(holder, this, this);
    }

    @Override
    public boolean m_7327_(@Nonnull Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        float knockback = (float) m_21133_(Attributes.f_22282_);

        boolean hurt = target.m_6469_(mirageDamageSource(), damage);

        if (hurt) {
            // Knockback applies only when damage landed on a living target. Its strength is
            // halved, so 1.0 becomes 0.5, and its direction comes from this entity's angle
            // converted from degrees by π/180.
            if (knockback > 0.0F && target instanceof LivingEntity livingTarget) {
                livingTarget.m_147240_(
                        knockback * 0.5F,
                        Mth.m_14031_(this.m_146908_() * ((float) Math.PI / 180F)),
                        -Mth.m_14089_(this.m_146908_() * ((float) Math.PI / 180F))
                );
            }
            this.m_19970_(this, target);
            this.m_21335_(target);
        }
        return hurt;
    }

    @Override
    protected boolean m_7593_() {
        return false;
    }

    @Override
    protected boolean m_21527_() {
        return false;
    }

    public void applyForceLoad() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!isAddedToWorld() || !this.m_6084_() || this.m_213877_()) {
            return;
        }
        serverLevel.m_8886_();
        ChunkPos current = m_146902_();
        // Staying in the same level and chunk keeps the current ticket, so the periodic recheck
        // does no work until the entity changes chunk.
        if (ticketLevel == serverLevel && current.equals(ticketChunk)) {
            return;
        }
        // The old ticket goes first so the entity never holds two. Removal passes the same type,
        // distance and value as the add, which is what lets it match.
        removeForceLoad();
        serverLevel.m_7726_().m_8387_(FORCE_LOAD_TICKET, current, FORCE_LOAD_DISTANCE, this.m_19879_());
        ticketLevel = serverLevel;
        ticketChunk = current;
    }

    public void removeForceLoad() {
        if (ticketLevel != null && ticketChunk != null) {
            ticketLevel.m_7726_().m_8438_(FORCE_LOAD_TICKET, ticketChunk, FORCE_LOAD_DISTANCE, this.m_19879_());
        }
        // The fields are cleared even when no ticket was held, so a repeated call does nothing
        // further.
        ticketLevel = null;
        ticketChunk = null;
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        applyForceLoad();
    }

    @Override
    public void onRemovedFromWorld() {
        // Release runs before the superclass teardown while the recorded level and chunk are still
        // set.
        removeForceLoad();
        super.onRemovedFromWorld();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This runs only where f_46443_ is false and only when f_19797_ is a multiple of 20, such
        // as 0, 20 or 40, so a chunk change is noticed within 20 counts.
        if (!m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            applyForceLoad();
        }
    }
}
