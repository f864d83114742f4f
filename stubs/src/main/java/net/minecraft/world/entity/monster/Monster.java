// Stand-in for Minecraft's Monster (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.monster;

public class Monster {
}
