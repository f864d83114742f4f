// Stand-in for the TACZ mod's AmmoItemBuilder (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item.builder;

public class AmmoItemBuilder {
}
