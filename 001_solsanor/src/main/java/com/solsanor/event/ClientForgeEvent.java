/*
 * Sends a templated join greeting to the player and keeps the client renderers' state in step with
 * the game's events. The meteor, zombie crowd and blood moon renderers get beginFrame at the start
 * of each render tick, and the meteor renderer gets setFrustum after the sky stage. Their caches
 * are cleared when a level unloads or trimmed when an entity leaves one. The weather screen
 * effects are ticked once per client tick, and a key binding opens the config screen. Each handler
 * is static and reacts only to its own event, phase or stage.
 */
package com.solsanor.event;

import com.solsanor.client.config.ConfigScreenBuild;
import com.solsanor.client.mapping.EodKeyMapping;
import com.solsanor.client.render.entity.render.MultiBlockMeteorRenderer;
import com.solsanor.client.render.entity.render.ZombieCrowdRender;
import com.solsanor.client.render.font.EodMutableComponent;
import com.solsanor.client.render.hud.WeatherScreenEffects;
import com.solsanor.client.render.level.BloodMoonEmissiveRenderer;
import com.solsanor.level.register.entity.MultiBlockMeteorEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientForgeEvent {

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {

        // When the config flag is off, no greeting is sent. Otherwise the messages go out in this
        // order, so chat shows the main line, two blank lines and then the two bottom lines.
        if (ConfigScreenBuild.ScreenConfigData.isShowJoin){

            // The cast assumes the logged-in entity is a ServerPlayer, and the name read here
            // fills both templated lines.
            ServerPlayer serverPlayer = (ServerPlayer) event.getEntity();
            String playerName = serverPlayer.m_5446_().getString();
            // The translated text is parsed and its Player variable set to the name. The final
            // bottom line registers no variable and is sent as parsed.
            EodMutableComponent joinComponent = EodMutableComponent
                    .parse(Language.m_128107_().m_6834_("solsanor.join.key"))
                    .registerVariable("Player",playerName);

            serverPlayer.m_213846_(joinComponent.toMinecraftMutable());
            serverPlayer.m_213846_(Component.m_237119_());
            serverPlayer.m_213846_(Component.m_237119_());

            EodMutableComponent joinComponentBottom = EodMutableComponent
                    .parse(Language.m_128107_().m_6834_("solsanor.join.key_buttom"))
                    .registerVariable("Player",playerName);
            serverPlayer.m_213846_(joinComponentBottom.toMinecraftMutable());

            EodMutableComponent joinComponentBottom1 = EodMutableComponent
                    .parse(Language.m_128107_().m_6834_("solsanor.join.key_buttom_1"));
            serverPlayer.m_213846_(joinComponentBottom1.toMinecraftMutable());
        }
    }

    /**
     * Per-frame reset of the meteor and crowd renderers' working buffers,
     * run at the start of each render tick.
     */
    @SubscribeEvent
    public static void onRenderTick(net.minecraftforge.event.TickEvent.RenderTickEvent event) {
        // Only the START phase is used, so the buffers are reset before that frame's level
        // rendering, and the END phase does nothing.
        if (event.phase == net.minecraftforge.event.TickEvent.Phase.START) {
            MultiBlockMeteorRenderer.beginFrame();
            ZombieCrowdRender.beginFrame();
            BloodMoonEmissiveRenderer.beginFrame();
        }
    }

    @SubscribeEvent
    public static void onClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        // Only the END phase is used, so the effects advance once per client tick, whatever the
        // frame rate.
        if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
            WeatherScreenEffects.tick();
        }
    }

    /**
     * Hands the clipping frustum to the meteor renderer once the sky stage
     * has been rendered.
     */
    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // All other stages are ignored, so the frustum is replaced once per rendered frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            MultiBlockMeteorRenderer.setFrustum(event.getFrustum());
        }
    }

    /**
     * Drop every cached client-side render structure when a client level unloads.
     */
    @SubscribeEvent
    public static void onClientLevelUnload(LevelEvent.Unload event) {
        // The weather screen effects are reset here alongside the two renderers, and levels
        // failing the m_5776_ check keep everything.
        if (event.getLevel().m_5776_()) {
            MultiBlockMeteorRenderer.clearCaches();
            ZombieCrowdRender.reset();
            WeatherScreenEffects.reset();
        }
    }

    /*
       Key bindings only react while a player is in the world.
       The config screen key opens the config screen when no other screen is open.
    */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {

        Minecraft minecraft = Minecraft.m_91087_();

        // Without a player the method returns before any key is compared, so no binding reacts.
        if (minecraft.f_91074_ == null) return;

        // Only GLFW_PRESS counts, so repeat and release events for the key are ignored and holding
        // it opens the screen once.
        if(event.getKey() == EodKeyMapping.KeyBindingScreen.getKey().m_84873_() && event.getAction() == GLFW.GLFW_PRESS){
            if (minecraft.f_91080_ == null){
                // The argument is always null here because of the surrounding check.
                minecraft.m_91152_(ConfigScreenBuild.getConfigBuilder(minecraft.f_91080_));
            }
        }

        if(event.getKey() == EodKeyMapping.KeyBindingRenderBachScreen.getKey().m_84873_() && event.getAction() == GLFW.GLFW_PRESS){

        }

    }

    /*
      Forget crowd render state for entities leaving a client level, and drop
      the cached geometry of a removed meteor.
    */
    @SubscribeEvent
    public static void onEntityLeaveLevel(net.minecraftforge.event.entity.EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            ZombieCrowdRender.forget(event.getEntity());
        }
        if (event.getLevel().m_5776_() && event.getEntity() instanceof com.solsanor.level.register.entity.MultiBlockMeteorEntity meteorEntity) {
            // The cache entry is keyed by the meteor's m_20149_ value, so only that meteor's
            // geometry is discarded.
            MultiBlockMeteorRenderer.invalidateCache(meteorEntity.m_20149_());
        }
    }

}
