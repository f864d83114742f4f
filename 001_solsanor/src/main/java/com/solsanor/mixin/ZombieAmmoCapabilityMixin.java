/*
 * Wraps the side-less ITEM_HANDLER capability of a living Zombie in a ZombieAmmoItemHandler when
 * the tacz mod is loaded and f_46443_ is false. The wrapper is cached together with the
 * LazyOptional it was built from. It is rebuilt only when getCapability returns a different
 * LazyOptional. invalidateCaps and reviveCaps invalidate it and clear that cache.
 */
package com.solsanor.mixin;

import com.solsanor.level.inventory.ZombieAmmoItemHandler;
import com.solsanor.utils.ModUtils;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class ZombieAmmoCapabilityMixin {
    @Unique
    private LazyOptional<IItemHandler> solsanor$ammoHandler = LazyOptional.empty();
    /**
     * The LazyOptional the current wrapper was built from; it is compared by identity to spot a
     * new underlying handler.
     */
    @Unique
    private LazyOptional<?> solsanor$equipmentHandler;

    @Inject(method = "getCapability", at = @At("RETURN"), cancellable = true, remap = false)
    private <T> void solsanor$includeVirtualAmmo(
            Capability<T> capability,
            Direction side,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<LazyOptional<T>> cir
    ) {
        // Only ITEM_HANDLER with a null side on a Zombie is wrapped; every other request keeps its
        // original result.
        if (capability != ForgeCapabilities.ITEM_HANDLER || side != null || !((Object) this instanceof Zombie zombie)) {
            return;
        }
        if (!zombie.m_6084_() || zombie.m_9236_().f_46443_ || !ModUtils.isloadMod("tacz")) {
            return;
        }
        LazyOptional<T> original = cir.getReturnValue();
        // An absent original result is returned unchanged, so a zombie without an item handler
        // gets no ammo view.
        if (!original.isPresent()) {
            return;
        }
        if (this.solsanor$equipmentHandler != original) {
            // The old wrapper is invalidated before it is replaced; the equipment handler is
            // resolved once here and captured by the lazy supplier.
            this.solsanor$ammoHandler.invalidate();
            this.solsanor$equipmentHandler = original;
            IItemHandler equipment = (IItemHandler) original.orElseThrow(IllegalStateException::new);
            this.solsanor$ammoHandler = LazyOptional.of(() -> new ZombieAmmoItemHandler(zombie, equipment));
        }
        cir.setReturnValue(this.solsanor$ammoHandler.cast());
    }

    @Inject(method = {"invalidateCaps", "reviveCaps"}, at = @At("HEAD"), remap = false)
    private void solsanor$resetAmmoCapability(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        this.solsanor$ammoHandler.invalidate();
        this.solsanor$ammoHandler = LazyOptional.empty();
        this.solsanor$equipmentHandler = null;
    }
}
