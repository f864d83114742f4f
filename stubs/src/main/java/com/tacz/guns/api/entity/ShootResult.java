// Stand-in for the TACZ mod's ShootResult (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.entity;

public enum ShootResult {
    SUCCESS, NEED_BOLT, NO_AMMO, OVERHEATED
}
