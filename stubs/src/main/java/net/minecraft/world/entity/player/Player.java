// Stand-in for Minecraft's Player (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final List<Component> receivedMessages = new ArrayList<>();
    private boolean creative, spectator;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.setUuid(profile.getId());
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public GameProfile getGameProfile() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public FoodData m_36324_() { return foodData; }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    /**
     * Minecraft's Player builds this from the profile name with team formatting and ignores a
     * custom name; this stub returns the custom name when one is set, else the plain profile name.
     */
    @Override
    public Component m_5446_() { return getCustomName() != null ? getCustomName() : m_7755_(); }
    @Override
    public String m_6302_() { return profile.getName(); }

    // game mode flags, set by the host
    public boolean m_7500_() { return creative; }
    @Override
    public boolean m_5833_() { return spectator; }
    public boolean m_7578_() { return false; }

    // messages: kept for the host to read and print
    public void m_213846_(Component message) { receivedMessages.add(message); }
    public void m_5661_(Component message, boolean actionBar) { receivedMessages.add(message); }
    public List<Component> getReceivedMessages() { return receivedMessages; }

    // equipment lives in the inventory
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.f_35975_.get(slot.getIndex());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, value);
            case OFFHAND -> inventory.offhand.set(0, value);
            default -> inventory.f_35975_.set(slot.getIndex(), value);
        }
    }
}
