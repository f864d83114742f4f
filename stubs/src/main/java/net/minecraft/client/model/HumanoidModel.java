// Stand-in for Minecraft's HumanoidModel (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;
    public boolean f_102817_;
    public float f_102818_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.getChild("head");
        this.f_102809_ = root.getChild("hat");
        this.f_102810_ = root.getChild("body");
        this.f_102811_ = root.getChild("right_arm");
        this.f_102812_ = root.getChild("left_arm");
        this.f_102813_ = root.getChild("right_leg");
        this.f_102814_ = root.getChild("left_leg");
    }

    private List<ModelPart> parts() {
        return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    /** Head follows the view angles; legs and arms swing against each other with the walk cycle. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Reduced from Minecraft's: no crouch, swim, arm-pose, attack-swing or idle arm motion,
        // only head angles, walk swing and the riding leg pose.
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        f_102811_.f_104203_ = -swing;
        f_102812_.f_104203_ = swing;
        f_102813_.f_104203_ = swing * 1.4F;
        f_102814_.f_104203_ = -swing * 1.4F;
        if (f_102609_) {
            f_102813_.f_104203_ = f_102814_.f_104203_ = -1.4137167F;
        }
        f_102809_.m_104315_(f_102808_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        for (ModelPart part : parts()) part.render(pose, buffer, light, overlay, red, green, blue, alpha);
    }

    public void m_102872_(HumanoidModel<T> target) {
        super.copyPropertiesTo(target);
        target.f_102815_ = this.f_102815_;
        target.f_102816_ = this.f_102816_;
        target.f_102817_ = this.f_102817_;
        target.f_102808_.m_104315_(f_102808_);
        target.f_102809_.m_104315_(f_102809_);
        target.f_102810_.m_104315_(f_102810_);
        target.f_102811_.m_104315_(f_102811_);
        target.f_102812_.m_104315_(f_102812_);
        target.f_102813_.m_104315_(f_102813_);
        target.f_102814_.m_104315_(f_102814_);
    }

    @Override
    public void m_6002_(HumanoidArm arm, PoseStack pose) {
        (arm == HumanoidArm.LEFT ? f_102812_ : f_102811_).m_104299_(pose);
    }

    /**
     * Only two of Minecraft's many arm poses exist here.
     */
    public enum ArmPose {
        EMPTY,
        ITEM
    }
}
