// Stand-in for Minecraft's ItemDisplayContext (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND
}
