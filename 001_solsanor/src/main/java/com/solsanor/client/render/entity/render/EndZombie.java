/*
 * Zombie model that tints itself red while the entity has the blood-moon boost effect and can
 * reuse poses cached by CrowdSharedPoses. On pose setup it first tries to restore a cached pose;
 * on success it only shows two parts and returns. Otherwise it runs the full humanoid and arm
 * animation, adds a gun pose through TaczClientCompat when the entity holds a gun, and sets two
 * parts' visibility from the head slot. It then saves the result for reuse. The tint flag is read
 * at draw time and carried across property copies.
 */
package com.solsanor.client.render.entity.render;

import com.solsanor.client.compat.TaczClientCompat;
import com.solsanor.client.render.entity.model.EndAbstractZombieModel;
import com.solsanor.client.render.zombie.CrowdSharedPoses;
import com.solsanor.level.register.RegisterEffect;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

public class EndZombie<T extends Zombie> extends EndAbstractZombieModel<T> {

    /**
     * This flag is set on each pose setup and read when drawing, so it reflects the entity posed
     * last.
     */
    private boolean bloodTint;

    public EndZombie(ModelPart root) {
        super(root);
    }

    @Override
    public boolean isAggressive(T entity) {
        return entity.m_5912_();
    }

    @Override
    public void m_7695_(@NotNull PoseStack pose, @NotNull VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        // Scales green and blue by 0.2, the same factor BloodMoonVertexConsumer uses, so a (1,1,1)
        // colour becomes (1,0.2,0.2).
        super.m_7695_(pose, buffer, light, overlay, red, bloodTint ? green * 0.2f : green, bloodTint ? blue * 0.2f : blue, alpha);
    }

    @Override
    public void m_102872_(@NotNull HumanoidModel<T> target) {
        super.m_102872_(target);

        // The flag is copied so a model that receives this one's properties draws with the same
        // tint.
        if (target instanceof EndZombie<?> zombie) {
            zombie.bloodTint = this.bloodTint;
        }
    }

    @Override
    public void m_6973_(@NotNull T entity, float swing, float swingAmount,
                        float age, float headYaw, float headPitch) {
        // The flag is read before the restore, so a restored pose still gets the current tint.
        this.bloodTint = entity.m_21023_(RegisterEffect.BLOOD_MOON_BOOST.get());
        if (CrowdSharedPoses.restore(this, entity, swing, swingAmount, headYaw, headPitch)) {
            // A restored pose skips the head-slot check below, so both parts are forced visible.
            this.f_102808_.f_104207_ = true;
            this.f_102809_.f_104207_ = true;
            return;
        }
        super.m_6973_(entity, swing, swingAmount, age, headYaw, headPitch);
        this.bloodTint = entity.m_21023_(RegisterEffect.BLOOD_MOON_BOOST.get());

        // The gun pose is applied after the humanoid pose so it overrides the inherited arm
        // rotations.
        if (TaczClientCompat.holdsGun(entity)) {
            TaczClientCompat.pose(this, entity, swingAmount,
                    ZombieRenderDetail.fullGunDetail(entity));
        }
        // Both parts are hidden only while the head slot holds Items.f_41855_.
        this.f_102808_.f_104207_ = !entity.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_41855_);
        this.f_102809_.f_104207_ = this.f_102808_.f_104207_;
        // Saving comes last, so the cached pose includes the gun pose and visibility set above.
        CrowdSharedPoses.save(this, entity, swing, swingAmount);
    }
}
