/*
 * Registers the client-side pieces for the mod event bus: the renderer that draws each of the
 * mod's entity types, the two key mappings, and two HUD overlays. Forge calls each method once
 * while the client sets up, so nothing here runs per frame. The key mappings are stored in
 * EodKeyMapping's static fields and then handed to the event, so the registered objects are the
 * ones those fields hold.
 */
package com.solsanor.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.solsanor.client.mapping.EodKeyMapping;
import com.solsanor.client.render.entity.render.MultiBlockMeteorRenderer;
import com.solsanor.client.render.entity.render.ZombieRenderer;
import com.solsanor.client.render.hud.ScreenLabelHud;
import com.solsanor.client.render.hud.WeatherScreenEffects;
import com.solsanor.level.register.RegisterEntity;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.TippableArrowRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client registrations on the mod bus: the renderers of the zombies, the meteor and the mod's
 * projectiles, the two key mappings and the HUD overlays.
 */
@Mod.EventBusSubscriber(modid = "solsanor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientRegistrations {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // EntityType.f_20501_ and the override mirage zombie both get ZombieRenderer, so they are
        // drawn through the same renderer class.
        event.registerEntityRenderer(EntityType.f_20501_, ZombieRenderer::new);
        event.registerEntityRenderer(RegisterEntity.OVERRIDE_MIRAGE_ZOMBIE.get(), ZombieRenderer::new);
        event.registerEntityRenderer(RegisterEntity.MULTI_BLOCK_METEOR.get(), MultiBlockMeteorRenderer::new);
        // The game's own renderers. The hook is not the game's FishingHook, which FishingHookRenderer
        // takes, so it is registered as not drawn.
        event.registerEntityRenderer(RegisterEntity.FISHING_HOOK.get(), NoopRenderer::new);
        // ThrownItemRenderer draws the splash potion as a flat item sprite, and
        // TippableArrowRenderer draws the tipped arrow with the game's arrow model.
        event.registerEntityRenderer(RegisterEntity.ZOMBIE_SPLASH_POTION.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(RegisterEntity.ZOMBIE_TIPPED_ARROW.get(), TippableArrowRenderer::new);
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // The fields are filled here rather than when the class loads, so they stay null until
        // Forge fires this event. The screen key defaults to O. The batch screen key uses
        // GLFW_KEY_UNKNOWN, so it starts unbound until the player assigns it in the controls menu.
        EodKeyMapping.KeyBindingScreen = new KeyMapping("key.solsanor.config_screen", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, "key.categories.solsanor");
        EodKeyMapping.KeyBindingRenderBachScreen = new KeyMapping("key.solsanor.render_batch_screen", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, "key.categories.solsanor");
        event.register(EodKeyMapping.KeyBindingScreen);
        event.register(EodKeyMapping.KeyBindingRenderBachScreen);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Each registerAboveAll call places its overlay above everything registered before it.
        // Because the weather effects are registered second, they draw over the screen label.
        event.registerAboveAll("screen_label", ScreenLabelHud.OVERLAY);
        event.registerAboveAll("weather_effects", WeatherScreenEffects.OVERLAY);
    }
}
