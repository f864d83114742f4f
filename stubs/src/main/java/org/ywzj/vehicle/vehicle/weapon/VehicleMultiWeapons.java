// Stand-in for the YWZJ vehicle mod's VehicleMultiWeapons (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.weapon;

import java.util.ArrayList;
import java.util.List;

/** A weapon made of several sub-weapons. */
public class VehicleMultiWeapons extends AbstractVehicleWeapon<VehicleMultiWeapons> {
    private final List<AbstractVehicleWeapon<?>> subWeapons = new ArrayList<>();

    public List<AbstractVehicleWeapon<?>> getSubWeapons() { return subWeapons; }
}
