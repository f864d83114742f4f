// Stand-in for the YWZJ vehicle mod's PartUnit (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.part;

public class PartUnit<T> {
}
