// Stand-in for the YWZJ vehicle mod's AbstractVehicleWeapon (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.weapon;

public class AbstractVehicleWeapon<T> {
}
