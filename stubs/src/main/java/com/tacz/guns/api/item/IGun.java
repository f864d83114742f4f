// Stand-in for the TACZ mod's IGun (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item;

public class IGun {
}
