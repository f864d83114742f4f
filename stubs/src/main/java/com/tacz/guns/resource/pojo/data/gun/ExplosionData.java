// Stand-in for the TACZ mod's ExplosionData (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.resource.pojo.data.gun;

public class ExplosionData {
    private boolean explode;
    private float radius;

    public boolean isExplode() { return explode; }
    public float getRadius() { return radius; }
}
