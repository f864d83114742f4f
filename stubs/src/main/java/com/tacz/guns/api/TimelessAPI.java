// Stand-in for the TACZ mod's TimelessAPI (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api;

public class TimelessAPI {
}
