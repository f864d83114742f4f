// Stand-in for the TACZ mod's EntityKineticBullet (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.entity;

public class EntityKineticBullet {
}
