// Stand-in for Minecraft's EntityDataSerializers (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
