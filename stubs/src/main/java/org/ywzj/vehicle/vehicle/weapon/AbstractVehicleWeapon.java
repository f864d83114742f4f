// Stand-in for the YWZJ vehicle mod's AbstractVehicleWeapon (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.weapon;

/** A vehicle weapon with a magazine. */
public class AbstractVehicleWeapon<T> {
    private int maxCapacity;
    private int remainAmmo;

    public int getMaxCapacity() { return maxCapacity; }
    public int getRemainAmmo() { return remainAmmo; }
    public void setRemainAmmo(int remainAmmo) { this.remainAmmo = remainAmmo; }
}
