// Stand-in for the YWZJ vehicle mod's IVehicleDataManager (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.api.custom;

public class IVehicleDataManager {
}
