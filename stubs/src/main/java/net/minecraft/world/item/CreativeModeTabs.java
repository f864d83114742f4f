// Stand-in for Minecraft's CreativeModeTabs (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class CreativeModeTabs {
}
