/*
 * Adds nothing beyond the inherited PackerSelectScreen constructor, passing the parent screen
 * straight through.
 */
package com.solsanor.client.config;

import net.minecraft.client.gui.screens.Screen;

import org.com.bunkercore.packer.screen.PackerSelectScreen;

public class EodPackerSelectScreen extends PackerSelectScreen {
    public EodPackerSelectScreen(Screen parent) {
        super(parent);
    }
}
