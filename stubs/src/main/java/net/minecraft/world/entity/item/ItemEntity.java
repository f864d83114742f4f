// Stand-in for Minecraft's ItemEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends net.minecraft.world.entity.Entity {
    private static final EntityType<ItemEntity> TYPE = new EntityType<>("item", ItemEntity::new, MobCategory.MISC, EntityDimensions.m_20398_(0.25F, 0.25F));

    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2 - 0.1, 0.2, level.f_46441_.m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(TYPE, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        this.item = stack;
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        // Minecraft also saves the item's health, owner and thrower.
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }

    public ItemStack m_32055_() { return item; }
    public void m_32060_() { this.pickupDelay = 0; }
    public void setPickUpDelay(int delay) { this.pickupDelay = delay; }

    /** Counts down the pickup delay, falls and vanishes after five minutes or when empty. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (item.m_41619_()) { m_146870_(); return; }
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (!isNoGravity() && !m_20096_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        Vec3 motion = m_20184_();
        // The item moves only while airborne and is never slowed; Minecraft also moves sliding
        // items, applies friction and merges nearby stacks.
        if (!m_20096_()) m_6478_(MoverType.SELF, motion);
        if (age != -32768) age++;
        if (!m_9236_().f_46443_ && age >= 6000) m_146870_();
    }
}
