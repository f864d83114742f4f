// Stand-in for the TACZ mod's ThirdPersonManager (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.client.other;

public class ThirdPersonManager {
    /** Registers TACZ's default third-person gun animation (drawing: nothing to do here). */
    public static void registerDefault() { }
}
