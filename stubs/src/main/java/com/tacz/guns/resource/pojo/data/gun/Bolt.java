// Stand-in for the TACZ mod's Bolt (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.resource.pojo.data.gun;

public enum Bolt {
    OPEN_BOLT, CLOSED_BOLT, MANUAL_ACTION
}
