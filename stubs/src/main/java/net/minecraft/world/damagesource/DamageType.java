// Stand-in for Minecraft's DamageType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
