// Stand-in for the YWZJ vehicle mod's WeaponUnit (optional mod, plain stand-in): only the members this project calls.
package org.ywzj.vehicle.vehicle.part;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;

/** A turret: its weapons, its rotation and the rotation it is aiming for. */
public class WeaponUnit extends PartUnit<AbstractVehicleWeapon<?>> {
    public final List<AbstractVehicleWeapon<?>> weapons = new ArrayList<>();
    public final List<AbstractVehicleWeapon<?>> secondaryWeapons = new ArrayList<>();
    private final List<Vec3> aimContexts = new ArrayList<>();
    private float xRot;
    private float yRot;
    private float xAimRot;
    private float yAimRot;

    /** Sets the aim point; the turret turns toward it over the following ticks. */
    public void aim(Vec3 target) {
        aimContexts.clear();
        aimContexts.add(target);
    }

    public List<Vec3> aimContexts() { return aimContexts; }

    public List<AbstractVehicleWeapon<?>> getIndexedWeapons() { return weapons; }

    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public float getXAimRot() { return xAimRot; }
    public float getYAimRot() { return yAimRot; }

    /** Fires the weapon at the given index at the aim points. */
    public void shoot(int index, List<Vec3> aimContexts, LivingEntity shooter) { }
}
