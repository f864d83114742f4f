// Stand-in for the TACZ mod's IAmmo (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item;

public class IAmmo {
}
