// Stand-in for the TACZ mod's SlotModel (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.client.model;

public class SlotModel {
}
