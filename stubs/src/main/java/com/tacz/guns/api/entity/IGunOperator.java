// Stand-in for the TACZ mod's IGunOperator (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.entity;

public class IGunOperator {
}
