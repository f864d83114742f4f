// Stand-in for the YWZJ vehicle mod's ControlUnit (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.control;

public class ControlUnit {
}
