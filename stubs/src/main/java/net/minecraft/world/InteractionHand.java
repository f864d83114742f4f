// Stand-in for Minecraft's InteractionHand (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
