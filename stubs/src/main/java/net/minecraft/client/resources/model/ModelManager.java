// Stand-in for Minecraft's ModelManager (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.resources.model;

public class ModelManager {
}
