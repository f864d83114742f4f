// Stand-in for Minecraft's ZombieModel (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model;

public class ZombieModel {
}
