// Stand-in for the TACZ mod's GunDisplayInstance (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.client.resource;

public class GunDisplayInstance {
}
