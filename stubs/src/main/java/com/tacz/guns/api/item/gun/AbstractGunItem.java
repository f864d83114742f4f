// Stand-in for the TACZ mod's AbstractGunItem (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.item.IGun;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractGunItem extends Item implements IGun {
    protected AbstractGunItem(Properties properties) { super(properties); }

    public abstract boolean canReload(LivingEntity shooter, ItemStack gun);
}
