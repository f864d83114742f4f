// Stand-in for the TACZ mod's FireMode (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item.gun;

public enum FireMode {
    AUTO, SEMI, BURST, UNKNOWN
}
