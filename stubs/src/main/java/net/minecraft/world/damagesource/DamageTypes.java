// Stand-in for Minecraft's DamageTypes (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
