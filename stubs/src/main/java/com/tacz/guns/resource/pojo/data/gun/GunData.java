// Stand-in for the TACZ mod's GunData (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.resource.pojo.data.gun;

public class GunData {
}
