// Stand-in for the YWZJ vehicle mod's PartUnit (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.part;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A part of a vehicle (seat, turret, ...), with an owner and a seat position. */
public class PartUnit<T> {
    private Entity owner;
    private Vec3 seatPosition = Vec3.f_82478_;
    private float seatRot;

    public void setOwner(Entity owner) { this.owner = owner; }

    public Vec3 worldSeatPosition() { return seatPosition; }

    public float getSeatRot() { return seatRot; }
}
