// Stand-in for Minecraft's PlayerInfo (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
