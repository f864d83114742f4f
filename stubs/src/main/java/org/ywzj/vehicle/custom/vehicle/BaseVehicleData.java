// Stand-in for the YWZJ vehicle mod's BaseVehicleData (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.custom.vehicle;

public class BaseVehicleData {
}
