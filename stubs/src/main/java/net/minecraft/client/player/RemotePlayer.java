// Stand-in for Minecraft's RemotePlayer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.player;

public class RemotePlayer {
}
