// Stand-in for the TACZ mod's SlotModel (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** The flat model a gun's slot texture is drawn on. */
public class SlotModel {
    public SlotModel() { }

    /** Draws the model (drawing: nothing to do here). */
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) { }
}
