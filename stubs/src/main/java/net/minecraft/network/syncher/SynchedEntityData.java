// Stand-in for Minecraft's SynchedEntityData (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
