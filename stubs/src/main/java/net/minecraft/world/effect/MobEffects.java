// Stand-in for Minecraft's MobEffects (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.effect;

public class MobEffects {
}
