/*
 * Holds two client key mappings in public static fields, left null until some code assigns them.
 */
package com.solsanor.client.mapping;

import net.minecraft.client.KeyMapping;

public class EodKeyMapping {
    public static KeyMapping KeyBindingScreen;
    public static KeyMapping KeyBindingRenderBachScreen;
}
