// Stand-in for Minecraft's AnimationUtils (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class AnimationUtils {
    /** Arms held forward (higher when aggressive), swung by the attack and bobbing with age. */
    public static void m_102102_(ModelPart leftArm, ModelPart rightArm, boolean aggressive, float attackTime, float ageInTicks) {
        // Simpler than Minecraft's: no second attack term and no sideways arm bob.
        float attack = (float) Math.sin(attackTime * Math.PI);
        float raised = -(float) Math.PI / (aggressive ? 1.5F : 2.25F);
        rightArm.f_104205_ = 0.0F;
        leftArm.f_104205_ = 0.0F;
        rightArm.f_104204_ = -(0.1F - attack * 0.6F);
        leftArm.f_104204_ = 0.1F - attack * 0.6F;
        rightArm.f_104203_ = raised + attack * 1.2F;
        leftArm.f_104203_ = raised + attack * 1.2F;
        float bob = (float) Math.sin(ageInTicks * 0.067F) * 0.05F;
        rightArm.f_104203_ += bob;
        leftArm.f_104203_ -= bob;
    }
}
