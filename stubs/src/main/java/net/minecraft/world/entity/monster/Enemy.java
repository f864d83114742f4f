// Stand-in for Minecraft's Enemy (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
