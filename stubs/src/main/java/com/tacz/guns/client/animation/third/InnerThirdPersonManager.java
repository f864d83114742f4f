// Stand-in for the TACZ mod's InnerThirdPersonManager (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.client.animation.third;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class InnerThirdPersonManager {
    /** Poses head and arms for holding a gun (model posing for drawing: nothing to do here). */
    public static void setRotationAnglesHead(LivingEntity entity, ModelPart rightArm, ModelPart leftArm, ModelPart body, ModelPart head, float aimProgress) { }
}
