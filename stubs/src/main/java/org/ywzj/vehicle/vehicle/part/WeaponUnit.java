// Stand-in for the YWZJ vehicle mod's WeaponUnit (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.part;

public class WeaponUnit {
}
