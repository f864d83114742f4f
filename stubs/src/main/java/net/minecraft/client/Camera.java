// Stand-in for Minecraft's Camera (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

/** Where the view is: position, entity, rotation and the fluid the eye is in, as the host sets them. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    /**
     * Nothing in this stub sets entity or fluidInCamera, so they stay null and NONE; Minecraft's
     * camera sets both in each frame's setup.
     */
    private Entity entity;
    private FogType fluidInCamera = FogType.NONE;
    private float xRot;
    private float yRot;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);

    public void setPosition(Vec3 position) { this.position = position; }



    public void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        float pitch = (float) Math.toRadians(xRot);
        float yaw = (float) Math.toRadians(-yRot);
        forwards.set(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 m_90583_() { return position; }

    public Entity m_90592_() { return entity; }

    public FogType m_167685_() { return fluidInCamera; }

    public Vector3f m_253058_() { return forwards; }
}
