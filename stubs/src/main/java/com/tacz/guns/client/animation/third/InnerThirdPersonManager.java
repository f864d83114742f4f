// Stand-in for the TACZ mod's InnerThirdPersonManager (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.client.animation.third;

public class InnerThirdPersonManager {
}
