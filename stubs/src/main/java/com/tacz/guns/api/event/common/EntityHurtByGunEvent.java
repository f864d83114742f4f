// Stand-in for the TACZ mod's EntityHurtByGunEvent (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.event.common;

public class EntityHurtByGunEvent {
    public static class Pre {
    }
}
