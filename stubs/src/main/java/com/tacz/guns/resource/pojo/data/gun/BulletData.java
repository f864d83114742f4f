// Stand-in for the TACZ mod's BulletData (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.resource.pojo.data.gun;

/** A gun's bullet data; explosion data is null for bullets that do not explode. */
public class BulletData {
    private ExplosionData explosionData;

    public ExplosionData getExplosionData() { return explosionData; }
}
