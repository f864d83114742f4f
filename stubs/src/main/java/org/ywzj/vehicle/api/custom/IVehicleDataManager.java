// Stand-in for the YWZJ vehicle mod's IVehicleDataManager (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.api.custom;

import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import org.ywzj.vehicle.custom.vehicle.BaseVehicleData;

/** The loaded vehicle definitions by id. */
public interface IVehicleDataManager {
    Map<ResourceLocation, BaseVehicleData> getVehicleData();

    default Optional<BaseVehicleData> getVehicleData(ResourceLocation id) { return Optional.ofNullable(getVehicleData().get(id)); }
}
