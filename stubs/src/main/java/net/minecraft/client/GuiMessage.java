// Stand-in for Minecraft's GuiMessage (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public record GuiMessage(int f_90786_, Component f_240363_, Object f_240905_, GuiMessageTag f_240352_) {
}
