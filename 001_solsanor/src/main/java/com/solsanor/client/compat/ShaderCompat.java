/*
 * Asks the Iris API by reflection whether a shader pack is active and whether the shadow pass is
 * rendering. It tries two API class names. discover resolves the Method handles once and keeps
 * them. active returns a cached flag and calls refresh when more than 250 ms have passed since
 * checked; refresh can also be called directly to force a new answer. shadowPass is asked on every
 * call.
 */
package com.solsanor.client.compat;

import java.lang.reflect.Method;

public final class ShaderCompat {
  private static Object api;
  private static Method enabled;
  private static Method shadow;
  private static boolean discovered;
  private static boolean active;
  private static long checked;

  private ShaderCompat() {}

  private static void discover() {
    if (discovered) {
      return;
    }
    // Set before the lookup, so a failed discovery is not retried.
    discovered = true;

    String[] candidates = {
        "net.irisshaders.iris.api.v0.IrisApi",
        "net.coderbot.iris.api.v0.IrisApi"
    };

    for (String name : candidates) {
      try {
        // The false argument loads the class without initializing it. The first candidate that
        // resolves wins through the return.
        Class<?> type = Class.forName(name, false, ShaderCompat.class.getClassLoader());
        api = type.getMethod("getInstance").invoke(null);
        enabled = type.getMethod("isShaderPackInUse");
        try {
          shadow = type.getMethod("isRenderingShadowPass");
        } catch (ReflectiveOperationException ignored) {
          shadow = null;
        }
        return;
      } catch (ReflectiveOperationException | LinkageError ignored) {
        // Resets any half-found state from a failed candidate before the next name is tried.
        api = null;
        enabled = null;
      }
    }
  }

  public static boolean active() {
    discover();
    long now = System.nanoTime();
    if (enabled == null) {
      return false;
    }

    // 250_000_000 ns is 250 ms.
    if (now - checked > 250_000_000L) {
      refresh();
    }

    return active;
  }

  public static void refresh() {
    discover();
    checked = System.nanoTime();

    try {
      // Boolean.TRUE.equals turns a null or non-Boolean result into false.
      active = enabled != null && Boolean.TRUE.equals(enabled.invoke(api));
    } catch (ReflectiveOperationException | LinkageError ignored) {
      active = false;
    }
  }

  public static boolean shadowPass() {
    discover();
    if (shadow == null) {
      return false;
    }

    try {
      return Boolean.TRUE.equals(shadow.invoke(api));
    } catch (ReflectiveOperationException | LinkageError ignored) {
      return false;
    }
  }
}
