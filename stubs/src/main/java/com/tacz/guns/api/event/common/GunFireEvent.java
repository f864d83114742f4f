// Stand-in for the TACZ mod's GunFireEvent (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.event.common;

public class GunFireEvent {
}
