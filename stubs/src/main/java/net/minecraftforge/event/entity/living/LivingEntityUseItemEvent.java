// Stand-in for Forge's LivingEntityUseItemEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;

    public LivingEntityUseItemEvent(LivingEntity entity, ItemStack item) {
        super(entity);
        this.item = item;
    }

    public ItemStack getItem() { return item; }

    /** Posted every tick while the item is in use. */
    @Cancelable
    public static class Tick extends LivingEntityUseItemEvent {
        /**
         * Unlike Forge's Tick, no use duration is held or settable here.
         */
        public Tick(LivingEntity entity, ItemStack item) { super(entity, item); }
    }
}
