// Stand-in for the TACZ mod's IGunOperator (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.entity;

import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A living entity that can hold and use guns (TACZ adds this to entities when it is loaded). */
public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) { return (IGunOperator) entity; }

    float getSynAimingProgress();
    long getSynDrawCoolDown();
    boolean getSynIsAiming();
    DataHolder getDataHolder();
    void aim(boolean aim);
    void bolt();
    void draw(Supplier<ItemStack> gun);
    void melee();
    boolean needCheckAmmo();
    void reload();
    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);

    /** The shooter's current gun state. */
    class DataHolder {
        public ReloadState reloadStateType = ReloadState.NOT_RELOADING;
        public boolean isBolting;
        public Supplier<ItemStack> currentGunItem;
        public long meleeTimestamp;
    }

    enum ReloadState {
        NOT_RELOADING, RELOADING;

        public boolean isReloading() { return this != NOT_RELOADING; }
    }
}
