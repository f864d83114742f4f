// Stand-in for the TACZ mod's CommonGunIndex (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

/** A loaded gun: its data. */
public class CommonGunIndex {
    private final GunData gunData;

    public CommonGunIndex(GunData gunData) { this.gunData = gunData; }

    public GunData getGunData() { return gunData; }

    public BulletData getBulletData() { return gunData.getBulletData(); }
}
