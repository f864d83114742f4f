/*
 * Collects weather-tint and fog-haze requests in static fields and draws them in renderAfterLevel,
 * but only in the overworld and only while IrisCompat reports a shader pack in use. A request
 * stores colour and alpha and sets a pending flag. renderAfterLevel consumes both flags, and every
 * early exit clears them, so one request gives at most one draw and must be repeated for each call
 * that should show it. drawQuad places a quad in front of the camera and drawFogCube places a cube
 * around it. Both share the blend and depth setup made before them, and that state is reset in
 * finally.
 */
package com.solsanor.client.compat;

import com.solsanor.weather.SeasonalWeatherPolicy;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Отложенные полноэкранные эффекты, рисуемые только при активном шейдерпаке Iris. */
public final class EnvironmentLateVeil {
  /**
   * Tint colour and alpha as 0..1 floats with no clamping; drawQuad multiplies each by 255 and
   * truncates, so 1.0 gives 255 and 0.5 gives 127.
   */
  private static float tintR = 1.0F;
  private static float tintG = 1.0F;
  private static float tintB = 1.0F;
  private static float tintAlpha = 0.0F;
  /**
   * Set by requestWeatherTint and cleared by clear, clearWeatherTint or by renderAfterLevel taking
   * it for a draw.
   */
  private static boolean weatherPending;

  private static float fogR = 1.0F;
  private static float fogG = 1.0F;
  private static float fogB = 1.0F;
  private static float fogAlpha = 0.0F;
  /**
   * Half the cube's edge: corners sit at center plus or minus this value on each axis.
   */
  private static float fogRadius = 6.0F;
  private static boolean fogPending;

  private EnvironmentLateVeil() {}

  public static void requestWeatherTint(float r, float g, float b, float alpha) {
    tintR = r;
    tintG = g;
    tintB = b;
    tintAlpha = alpha;
    weatherPending = true;
  }

  public static void requestFogHaze(float r, float g, float b, float alpha, float radius) {
    fogR = r;
    fogG = g;
    fogB = b;
    fogAlpha = alpha;
    // Floored at 2, so a request for 0.5 still gives a cube reaching 2 units each way, 4 wide.
    fogRadius = Math.max(2.0F, radius);
    fogPending = true;
  }

  /**
   * Only the flags are dropped; the stored colours stay until the next request overwrites them.
   */
  public static void clear() {
    weatherPending = false;
    fogPending = false;
  }

  public static void clearWeatherTint() {
    weatherPending = false;
  }

  public static void clearFogHaze() {
    fogPending = false;
  }

  /** true, если активен шейдерпак Iris. */
  public static boolean shouldSkipVanillaPath() {
    // Goes through IrisCompat, so the answer may be up to a second old.
    return IrisCompat.isShaderPackInUse();
  }

  public static void renderAfterLevel(Minecraft mc) {
    // Checked first, with mc.f_91073_ passed before the null checks below.
    if (!SeasonalWeatherPolicy.isOverworld(mc.f_91073_)) {
      clear();
      return;
    }
    if (!IrisCompat.isShaderPackInUse()) {
      clear();
      return;
    }
    // && binds tighter than ||, so this is (nothing pending) or any of the three fields null.
    if (!weatherPending && !fogPending || mc.f_91073_ == null || mc.f_91063_ == null || mc.f_91074_ == null) {
      clear();
      return;
    }

    Camera camera = mc.f_91063_.m_109153_();
    Vec3 camPos = camera.m_90583_();
    Vector3f lookDir = camera.m_253058_();
    Vec3 view = new Vec3(lookDir.x(), lookDir.y(), lookDir.z()).m_82541_();
    // A near-zero view vector gives no usable basis, so the frame is skipped and the pending
    // requests are dropped.
    if (view.m_82556_() < 0.001D) {
      clear();
      return;
    }

    Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
    // right is derived from view and world up; when the look is nearly straight up or down the
    // result is near zero, so +X is used instead.
    Vec3 right = view.m_82537_(up).m_82541_();
    if (right.m_82556_() < 0.001D) {
      right = new Vec3(1.0D, 0.0D, 0.0D);
    }
    // upVec is derived from right and view, completing a frame the quad is laid out in.
    Vec3 upVec = right.m_82537_(view).m_82541_();

    boolean doWeather = weatherPending;
    boolean doFog = fogPending;
    // Both flags are cleared before drawing, so a throw inside the try still leaves nothing
    // pending for the next call.
    weatherPending = false;
    fogPending = false;

    try {
      mc.m_91385_().m_83947_(false);
      com.mojang.blaze3d.systems.RenderSystem.disableScissor();
      com.mojang.blaze3d.systems.RenderSystem.enableBlend();
      com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
      com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
      com.mojang.blaze3d.systems.RenderSystem.depthFunc(515);
      com.mojang.blaze3d.systems.RenderSystem.depthMask(false);
      com.mojang.blaze3d.systems.RenderSystem.disableCull();
      com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
      // One shader is set for both draws below.
      com.mojang.blaze3d.systems.RenderSystem.setShader(GameRenderer::m_172811_);

      if (doWeather) {
        // The quad sits 9 units along view, with half-extents 7 and 5, giving a 14 by 10 quad.
        drawQuad(camPos, right, upVec, view, 9.0D, 7.0D, 5.0D, tintR, tintG, tintB, tintAlpha);
      }
      if (doFog) {
        drawFogCube(camPos, fogRadius, fogR, fogG, fogB, fogAlpha);
      }
    } catch (Throwable ignored) {
    } finally {
      // Runs after a caught throw too, returning depth writes, culling, blend and shader colour to
      // these values.
      com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
      com.mojang.blaze3d.systems.RenderSystem.enableCull();
      com.mojang.blaze3d.systems.RenderSystem.disableBlend();
      com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
  }

  /**
   * Corners c1 to c4 go (-halfW,+halfH), (+halfW,+halfH), (+halfW,-halfH), (-halfW,-halfH) in the
   * right/upV frame, one quad in order around the edge.
   */
  private static void drawQuad(
      Vec3 center,
      Vec3 right,
      Vec3 upV,
      Vec3 view,
      double dist,
      double halfW,
      double halfH,
      float r,
      float g,
      float b,
      float a) {
    Vec3 c = center.m_82549_(view.m_82490_(dist));
    Vec3 c1 = c.m_82549_(right.m_82490_(-halfW)).m_82549_(upV.m_82490_(halfH));
    Vec3 c2 = c.m_82549_(right.m_82490_(halfW)).m_82549_(upV.m_82490_(halfH));
    Vec3 c3 = c.m_82549_(right.m_82490_(halfW)).m_82549_(upV.m_82490_(-halfH));
    Vec3 c4 = c.m_82549_(right.m_82490_(-halfW)).m_82549_(upV.m_82490_(-halfH));

    // Worked example: r = 0.3 gives (int) 76.5 = 76.
    int ir = (int) (r * 255.0F);
    int ig = (int) (g * 255.0F);
    int ib = (int) (b * 255.0F);
    int ia = (int) (a * 255.0F);

    // The builder from the shared Tesselator is begun in QUADS mode, given exactly four vertices,
    // and closed by m_85914_ on the same Tesselator.
    var builder = Tesselator.m_85913_().m_85915_();
    builder.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);
    builder.m_5483_(c1.f_82479_, c1.f_82480_, c1.f_82481_).m_6122_(ir, ig, ib, ia).m_5752_();
    builder.m_5483_(c2.f_82479_, c2.f_82480_, c2.f_82481_).m_6122_(ir, ig, ib, ia).m_5752_();
    builder.m_5483_(c3.f_82479_, c3.f_82480_, c3.f_82481_).m_6122_(ir, ig, ib, ia).m_5752_();
    builder.m_5483_(c4.f_82479_, c4.f_82480_, c4.f_82481_).m_6122_(ir, ig, ib, ia).m_5752_();
    Tesselator.m_85913_().m_85914_();
  }

  /**
   * Draws all six faces of an axis-aligned cube with the camera inside; culling was turned off by
   * the caller, so the inner sides show.
   */
  private static void drawFogCube(Vec3 center, float radius, float r, float g, float b, float a) {
    double R = radius;
    int ir = (int) (r * 255.0F);
    int ig = (int) (g * 255.0F);
    int ib = (int) (b * 255.0F);
    int ia = (int) (a * 255.0F);

    Vec3[] corners = new Vec3[8];
    int idx = 0;
    // Loop order puts corner index 4*(dx>0) + 2*(dy>0) + (dz>0): corner 0 is (-R,-R,-R), 5 is
    // (+R,-R,+R), 7 is (+R,+R,+R).
    for (int dx = -1; dx <= 1; dx += 2) {
      for (int dy = -1; dy <= 1; dy += 2) {
        for (int dz = -1; dz <= 1; dz += 2) {
          corners[idx++] = new Vec3(
              center.f_82479_ + dx * R,
              center.f_82480_ + dy * R,
              center.f_82481_ + dz * R);
        }
      }
    }

    // Faces in order: +X, -X, +Y, -Y, +Z, -Z. For example {2,6,7,3} are the four corners with dy =
    // +1.
    int[][] faces = {
        {4, 5, 7, 6},
        {0, 2, 3, 1},
        {2, 6, 7, 3},
        {0, 1, 5, 4},
        {1, 3, 7, 5},
        {0, 4, 6, 2}
    };

    var builder = Tesselator.m_85913_().m_85915_();
    builder.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);
    // 6 faces times 4 indices give 24 vertices in one QUADS batch.
    for (int[] face : faces) {
      for (int v : face) {
        Vec3 c = corners[v];
        builder.m_5483_(c.f_82479_, c.f_82480_, c.f_82481_).m_6122_(ir, ig, ib, ia).m_5752_();
      }
    }
    Tesselator.m_85913_().m_85914_();
  }
}
