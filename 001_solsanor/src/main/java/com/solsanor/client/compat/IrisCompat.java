/*
 * Reports whether Iris is present and whether it has a shader pack in use, by reflection only.
 * Presence is probed once by loading the API class. The in-use answer is asked of that API through
 * getInstance and cached for one second. Any reflective failure counts as false.
 */
package com.solsanor.client.compat;

public final class IrisCompat {
  private static final String IRIS_API_CLASS = "net.irisshaders.iris.api.v0.IrisApi";
  private static boolean loadedChecked;
  private static boolean irisLoaded;
  private static long lastCheckMs = -1L;
  private static boolean lastInUse;

  private IrisCompat() {}

  public static boolean isIrisLoaded() {
    // Runs once; a failed probe is never retried.
    if (!loadedChecked) {
      loadedChecked = true;
      try {
        Class.forName(IRIS_API_CLASS);
        irisLoaded = true;
      } catch (Throwable ignored) {
        irisLoaded = false;
      }
    }
    return irisLoaded;
  }

  public static boolean isShaderPackInUse() {
    if (!isIrisLoaded()) {
      return false;
    }
    long now = System.currentTimeMillis();
    // lastCheckMs starts at -1, which forces the first query. After a query at 0 ms, a call at 800
    // ms reuses it and a call at 1001 ms asks again.
    if (now - lastCheckMs > 1000L || lastCheckMs < 0L) {
      lastCheckMs = now;
      try {
        Object instance = Class.forName(IRIS_API_CLASS).getMethod("getInstance").invoke(null);
        Object result = instance.getClass().getMethod("isShaderPackInUse").invoke(instance);
        // A null or non-Boolean result counts as false.
        lastInUse = result instanceof Boolean b && b;
      } catch (Throwable ignored) {
        lastInUse = false;
      }
    }
    return lastInUse;
  }
}
