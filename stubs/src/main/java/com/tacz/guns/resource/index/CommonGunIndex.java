// Stand-in for the TACZ mod's CommonGunIndex (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.resource.index;

public class CommonGunIndex {
}
