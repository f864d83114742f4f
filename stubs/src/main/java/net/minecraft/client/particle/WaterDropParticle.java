// Stand-in for Minecraft's WaterDropParticle (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class WaterDropParticle extends TextureSheetParticle {
    protected WaterDropParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        // Stays zero: this stub's constructor gives no random start speed.
        this.xd *= 0.3F;
        this.yd = Math.random() * 0.2F + 0.1F;
        this.zd *= 0.3F;
        this.lifetime = (int) (8.0D / (Math.random() * 0.8D + 0.2D));
    }
}
