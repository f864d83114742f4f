// Stand-in for the TACZ mod's EntityKineticBullet (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** A fired bullet: a projectile with an owner, position, motion and rotation. */
public class EntityKineticBullet extends Projectile {
    public EntityKineticBullet(EntityType<? extends EntityKineticBullet> type, Level level) {
        super(type, level);
    }
}
