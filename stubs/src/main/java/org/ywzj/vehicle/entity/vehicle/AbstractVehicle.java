// Stand-in for the YWZJ vehicle mod's AbstractVehicle (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.entity.vehicle;

public class AbstractVehicle {
    public static class Seat {
    }
}
