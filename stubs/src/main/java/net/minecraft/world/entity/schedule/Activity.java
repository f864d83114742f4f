// Stand-in for Minecraft's Activity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.schedule;

public class Activity {
}
