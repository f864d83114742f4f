/*
 * Wraps TACZ calls for gun detection, aiming progress, third-person arm posing and drawing the
 * held gun's slot texture. pose runs in two passes. The initial pass lets TACZ set the head and
 * arm angles, then swaps them for left-handed entities. The later pass overrides the arms from the
 * head and the aiming value unless one of three entity states holds. initialize registers TACZ's
 * defaults only once.
 */
package com.solsanor.client.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.other.ThirdPersonManager;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.animation.third.InnerThirdPersonManager;
import com.tacz.guns.client.model.SlotModel;
import com.tacz.guns.client.resource.GunDisplayInstance;

import java.util.Optional;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class TaczClientDirect {
  /**
   * One SlotModel instance is shared by every silhouette call.
   */
  private static final SlotModel SILHOUETTE = new SlotModel();
  private static boolean initialized;

  private TaczClientDirect() {}

  static void initialize() {
    if (initialized) return;
    initialized = true;
    ThirdPersonManager.registerDefault();
  }

  static boolean holdsGun(LivingEntity entity) {
    return IGun.mainHandHoldGun(entity);
  }

  static boolean isGun(ItemStack stack) {
    return stack.m_41720_() instanceof IGun;
  }

  static float aiming(LivingEntity entity) {
    // Entities that are not IGunOperator give 0.
    return entity instanceof IGunOperator operator ? operator.getSynAimingProgress() : 0.0F;
  }

  static void pose(HumanoidModel<?> model, LivingEntity entity, float progress, boolean initialPass) {
    if (!holdsGun(entity)) return;

    if (initialPass) {
      InnerThirdPersonManager.setRotationAnglesHead(
          entity, model.f_102811_, model.f_102812_, model.f_102810_, model.f_102808_, progress);

      // Mirror the arm poses for left-handed entities
      if (entity.m_5737_() == HumanoidArm.LEFT) {
        // Worked example: right (-1.2, 0.3, 0.1) and left (-1.0, -0.2, 0) become right (-1.0, 0.2,
        // 0) and left (-1.2, -0.3, -0.1); the first field is swapped, and the other two are
        // swapped and negated.
        float x = model.f_102811_.f_104203_;
        float y = model.f_102811_.f_104204_;
        float z = model.f_102811_.f_104205_;

        model.f_102811_.f_104203_ = model.f_102812_.f_104203_;
        model.f_102811_.f_104204_ = -model.f_102812_.f_104204_;
        model.f_102811_.f_104205_ = -model.f_102812_.f_104205_;

        model.f_102812_.f_104203_ = x;
        model.f_102812_.f_104204_ = -y;
        model.f_102812_.f_104205_ = -z;
      }
      return;
    }

    // When any of the three checks holds, the arms keep their pose from the earlier pass.
    if (entity.m_6069_() || entity.m_6147_() || entity.m_21255_()) return;

    boolean right = entity.m_5737_() == HumanoidArm.RIGHT;
    ModelPart main = right ? model.f_102811_ : model.f_102812_;
    ModelPart other = right ? model.f_102812_ : model.f_102811_;

    // Aiming 0 gives -1.25 whatever the head is; aiming 1 with a head value of 0.2 gives -1.05.
    main.f_104203_ = -1.25F + model.f_102808_.f_104203_ * aiming(entity);
    main.f_104204_ = model.f_102808_.f_104204_;
    other.f_104203_ = main.f_104203_;
    // The off arm copies the main arm, with the second field offset by 0.35 toward the main side.
    other.f_104204_ = main.f_104204_ + (right ? 0.35F : -0.35F);
  }

  static boolean silhouette(
      EntityModel<?> model,
      LivingEntity entity,
      PoseStack stack,
      MultiBufferSource buffer,
      int light) {
    // Returns false without drawing when the model has no arm or the main-hand item has no gun
    // display; it returns true once the draw has run.
    if (!(model instanceof ArmedModel armed)) return false;

    Optional<GunDisplayInstance> display = TimelessAPI.getGunDisplay(entity.m_21205_());
    if (display.isEmpty()) return false;

    // This push is matched by the pop in finally, and each loop pass pushes and pops its own copy,
    // so the stack depth is unchanged on exit.
    stack.m_85836_();
    try {
      // When f_102610_ is set, the gun is moved up 0.75 and halved.
      if (model.f_102610_) {
        stack.m_85837_(0.0D, 0.75D, 0.0D);
        stack.m_85841_(0.5F, 0.5F, 0.5F);
      }

      HumanoidArm arm = entity.m_5737_();
      armed.m_6002_(arm, stack);
      stack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
      stack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
      // The x offset flips sign with the arm: -0.0625 for left and +0.0625 for right.
      stack.m_85837_(arm == HumanoidArm.LEFT ? -0.0625D : 0.0625D, 0.125D, -0.625D);

      // Draws SlotModel twice with the angle argument turn * 90, so 0 and then 90.
      for (int turn = 0; turn < 2; turn++) {
        stack.m_85836_();
        stack.m_85837_(0.5D, 0.5D, 0.5D);
        stack.m_252781_(Axis.f_252436_.m_252977_(turn * 90));
        stack.m_252880_(0.0F, 1.0F, 0.0F);
        stack.m_252781_(Axis.f_252393_.m_252977_(180.0F));
        SILHOUETTE.m_7695_(
            stack,
            buffer.m_6299_(RenderType.m_110458_(display.get().getSlotTexture())),
            light,
            OverlayTexture.f_118083_,
            1.0F,
            1.0F,
            1.0F,
            1.0F);
        stack.m_85849_();
      }
    } finally {
      stack.m_85849_();
    }

    return true;
  }
}
