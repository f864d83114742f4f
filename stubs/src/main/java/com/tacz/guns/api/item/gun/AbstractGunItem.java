// Stand-in for the TACZ mod's AbstractGunItem (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item.gun;

public class AbstractGunItem {
}
