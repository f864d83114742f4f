// Stand-in for the YWZJ vehicle mod's VehicleMultiWeapons (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.weapon;

public class VehicleMultiWeapons {
}
