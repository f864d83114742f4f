/*
 * Declares the key mapping that opens the talent tree screen, default K in the bunkercore
 * category, and polls it once per client tick.
 */
package org.com.bunkercore.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;

import org.com.bunkercore.talent.TalentTreeRegistry;
import org.lwjgl.glfw.GLFW;

public class TalentTreeKeybind {

    public static final String CATEGORY = "key.categories.bunkercore";

    public static final KeyMapping KEY_OPEN_TALENT_TREE = new KeyMapping(
            "key.bunkercore.open_talent_tree",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            CATEGORY
    );


    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KEY_OPEN_TALENT_TREE);
    }

    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase acts, so each tick is handled once.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // Nothing opens while f_91074_ is null or f_91080_ is set, or while no tree is registered.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        if (!TalentTreeRegistry.hasRegistered()) return;

        // Each true result from m_90859_ opens the screen again, so all queued presses are used up
        // in this tick.
        while (KEY_OPEN_TALENT_TREE.m_90859_()) {
            TalentTreeScreen.open();
        }
    }
}
