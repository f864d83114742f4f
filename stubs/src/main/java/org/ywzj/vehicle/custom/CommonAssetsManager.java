// Stand-in for the YWZJ vehicle mod's CommonAssetsManager (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.custom;

public class CommonAssetsManager {
}
