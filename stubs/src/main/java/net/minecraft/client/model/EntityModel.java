// Stand-in for Minecraft's EntityModel (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model;

public class EntityModel<T> {
}
