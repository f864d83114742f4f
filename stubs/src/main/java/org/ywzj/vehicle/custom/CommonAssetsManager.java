// Stand-in for the YWZJ vehicle mod's CommonAssetsManager (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.custom;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.ywzj.vehicle.api.custom.IVehicleDataManager;
import org.ywzj.vehicle.custom.vehicle.BaseVehicleData;

/** Holds the vehicle definitions loaded on the server (none without the mod's assets). */
public class CommonAssetsManager {
    private static final Map<ResourceLocation, BaseVehicleData> VEHICLES = new LinkedHashMap<>();
    private static final IVehicleDataManager MANAGER = () -> VEHICLES;

    public static IVehicleDataManager vehicleDataManager() { return MANAGER; }
}
