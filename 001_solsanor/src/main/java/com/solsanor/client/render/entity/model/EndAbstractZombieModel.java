/*
 * Humanoid model base for monster zombies. It runs the normal humanoid pose, then re-poses the
 * arms through AnimationUtils, and subclasses decide through isAggressive whether the entity
 * counts as aggressive.
 */
package com.solsanor.client.render.entity.model;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Monster;

import org.jetbrains.annotations.NotNull;

public abstract class EndAbstractZombieModel<T extends Monster> extends HumanoidModel<T> {
    protected EndAbstractZombieModel(ModelPart pRoot) {
        super(pRoot);
    }

    @Override
    public void m_6973_(@NotNull T pEntity, float pLimbSwing, float pLimbSwingAmount, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch) {
        // The base pose is computed first, so the arm adjustment after it overrides the inherited
        // arm rotations instead of being overwritten.
        super.m_6973_(pEntity, pLimbSwing, pLimbSwingAmount, pAgeInTicks, pNetHeadYaw, pHeadPitch);

        AnimationUtils.m_102102_(f_102812_, f_102811_, isAggressive(pEntity), f_102608_, pAgeInTicks);
    }

    public abstract boolean isAggressive(T entity);
}
