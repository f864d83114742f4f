// Stand-in for Minecraft's DamageSource (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
