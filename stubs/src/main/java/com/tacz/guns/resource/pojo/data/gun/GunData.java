// Stand-in for the TACZ mod's GunData (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.resource.pojo.data.gun;

import com.tacz.guns.api.item.gun.FireMode;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** A gun's data from its gun pack. */
public class GunData {
    private ResourceLocation ammoId;
    private int ammoAmount;
    private Bolt bolt = Bolt.CLOSED_BOLT;
    private List<FireMode> fireModeSet = List.of();
    private BulletData bulletData = new BulletData();

    public ResourceLocation getAmmoId() { return ammoId; }
    public int getAmmoAmount() { return ammoAmount; }
    public Bolt getBolt() { return bolt; }
    public List<FireMode> getFireModeSet() { return fireModeSet; }
    public BulletData getBulletData() { return bulletData; }
}
