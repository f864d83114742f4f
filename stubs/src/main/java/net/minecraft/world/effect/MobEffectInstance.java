// Stand-in for Minecraft's MobEffectInstance (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
