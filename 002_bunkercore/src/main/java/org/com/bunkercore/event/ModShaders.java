/*
 * Loads the mod's custom shader programs on the client during RegisterShadersEvent and keeps each
 * loaded program in a static field that the getters expose to rendering code, such as the
 * suppliers in ISkyShaderInstance. Each program is built from a resource location in the
 * bunkercore namespace and handed to the event together with a callback, and only that callback
 * fills the field. Until the event has fired and the callbacks have run, every getter returns
 * null, so callers must handle null.
 */
package org.com.bunkercore.event;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.utils.ModConstants;

@Mod.EventBusSubscriber(modid = "bunkercore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModShaders {
    /**
     * These fields are written only from the registration callbacks below and read through the
     * static getters; nothing in this class resets them.
     */
    private static ShaderInstance talentLineShader;
    private static ShaderInstance skyShader;
    private static ShaderInstance nebulaShader;
    private static ShaderInstance uiShapeShader;

    /** 多边形自定义图形专属容器 */
    private static ShaderInstance polygonIconShader;

    private static ShaderInstance navArrowShader;

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // The six constructions run in sequence inside one try, so an IOException from one program
        // skips all later ones; if i_sky fails, nebula, ui_shape, polygon_icon and nav_arrow stay
        // null while talent_line is still registered.
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ModConstants.getResourceLocation("bunkercore", "talent_line"),
                            DefaultVertexFormat.f_85819_),
                    shader -> {
                        talentLineShader = shader;
                        ModConstants.debug("✅ [BunkerCore] 成功注册天赋树连线专用 Shader！");
                    }
            );

            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ModConstants.getResourceLocation("bunkercore", "i_sky"),
                            DefaultVertexFormat.f_85819_),
                    shader -> {
                        skyShader = shader;
                        ModConstants.debug("✅ [BunkerCore] 成功注册天穹 Shader (i_sky)！");
                    }
            );

            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ModConstants.getResourceLocation("bunkercore", "nebula"),
                            DefaultVertexFormat.f_85817_),
                    shader -> {
                        nebulaShader = shader;
                        ModConstants.debug("✅ [BunkerCore] 成功注册星云 Shader (nebula)！");
                    }
            );

            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ModConstants.getResourceLocation("bunkercore", "ui_shape"),
                            DefaultVertexFormat.f_85819_),
                    shader -> {
                        uiShapeShader = shader;
                        ModConstants.debug("✅ [BunkerCore] 成功注册通用 UI 组件 SDF Shader (ui_shape)！");
                    }
            );

            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ModConstants.getResourceLocation("bunkercore", "polygon_icon"),
                            DefaultVertexFormat.f_85819_),
                    shader -> {
                        polygonIconShader = shader;
                        ModConstants.debug("✅ [BunkerCore] 成功注册任意多边形图标 SDF Shader (polygon_icon)！");
                    }
            );

            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ModConstants.getResourceLocation("bunkercore", "nav_arrow"),
                            DefaultVertexFormat.f_85819_),
                    shader -> {
                        navArrowShader = shader;
                        ModConstants.debug("✅ [BunkerCore] 成功注册导航箭头 Shader (nav_arrow)！");
                    }
            );

        } catch (IOException e) {
            // The failure is only logged and printed; the handler returns normally, and the
            // affected getters keep returning null.
            ModConstants.error("❌ [BunkerCore] 加载 Shader 失败，请检查 .json 和 .fsh/.vsh 路径！");
            e.printStackTrace();
        }
    }

    public static ShaderInstance getTalentLineShader() { return talentLineShader; }
    public static ShaderInstance getSkyShader() { return skyShader; }
    public static ShaderInstance getNebulaShader() { return nebulaShader; }
    public static ShaderInstance getUIShapeShader() { return uiShapeShader; }
    public static ShaderInstance getPolygonIconShader() { return polygonIconShader; }
    public static ShaderInstance getNavArrowShader() { return navArrowShader; }
}
