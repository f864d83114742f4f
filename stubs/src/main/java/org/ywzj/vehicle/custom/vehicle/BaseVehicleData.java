// Stand-in for the YWZJ vehicle mod's BaseVehicleData (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.custom.vehicle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;

/** A vehicle definition loaded from the mod's assets. */
public class BaseVehicleData {
    /** Builds a vehicle entity of this definition; the vehicles themselves come with the mod. */
    public AbstractVehicle construct(ServerLevel level, Vec3 position, float yRot, float xRot) {
        throw new UnsupportedOperationException("YWZJ vehicles are not loaded");
    }
}
