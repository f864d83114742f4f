// Stand-in for the async particles mod's CreateCompat (optional mod, plain stand-in): only the members this project calls.
package forge.fun.qu_an.minecraft.asyncparticles.client.compat.create;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public class CreateCompat {
    /** Whether a weather particle may appear at the block containing the point: the sky must be visible there. */
    public static boolean canSpawnWeatherParticleFloorToInt(ClientLevel level, double x, double y, double z) {
        return level.m_45527_(new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
    }
}
