// Stand-in for the YWZJ vehicle mod's ControlUnit (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.control;

import net.minecraft.world.entity.LivingEntity;

/** A vehicle's controls: the operator and the keys and rotations they hold. */
public class ControlUnit {
    public boolean forward;
    public boolean backward;
    public boolean left;
    public boolean right;
    public float xRot;
    public float yRot;
    private LivingEntity operator;

    public void setOperator(LivingEntity operator) { this.operator = operator; }
}
