/*
 * Each method forwards to TaczClientDirect only when the mod "tacz" is loaded, and otherwise gives
 * a neutral result: false, 0, or nothing done. TaczClientDirect, which refers to TACZ types, is
 * therefore only reached when the mod is present.
 */
package com.solsanor.client.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

public final class TaczClientCompat {
  /**
   * Read once when the class initializes, so ModList must already answer correctly at first use.
   */
  private static final boolean LOADED = ModList.get().isLoaded("tacz");

  private TaczClientCompat() {}

  public static void initialize() {
    if (LOADED) TaczClientDirect.initialize();
  }

  public static boolean holdsGun(LivingEntity entity) {
    return LOADED && TaczClientDirect.holdsGun(entity);
  }

  public static boolean isGun(ItemStack stack) {
    return LOADED && TaczClientDirect.isGun(stack);
  }

  public static float aiming(LivingEntity entity) {
    return LOADED ? TaczClientDirect.aiming(entity) : 0.0F;
  }

  public static void pose(HumanoidModel<?> model, LivingEntity entity, float progress, boolean initialPass) {
    if (LOADED) TaczClientDirect.pose(model, entity, progress, initialPass);
  }

  public static boolean silhouette(
      EntityModel<?> model,
      LivingEntity entity,
      PoseStack stack,
      MultiBufferSource buffer,
      int light) {
    // Short-circuit &&: without the mod this returns false and never reaches the other class.
    return LOADED && TaczClientDirect.silhouette(model, entity, stack, buffer, light);
  }
}
