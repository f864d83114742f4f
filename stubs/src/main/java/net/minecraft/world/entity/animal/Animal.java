// Stand-in for Minecraft's Animal (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.animal;

public class Animal {
}
