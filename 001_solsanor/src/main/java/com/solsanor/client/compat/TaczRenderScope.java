package com.solsanor.client.compat;

/** Global flag marking a TACZ gun render in progress. No TACZ imports. */
public final class TaczRenderScope {
  private static boolean zombieGun;

  private TaczRenderScope() {}

  public static boolean active() {
    return zombieGun;
  }

  /**
   * Returns the previous value. Pass it to restore(), ideally in finally, so a nested scope does
   * not clear an outer one.
   */
  public static boolean enter() {
    boolean previous = zombieGun;
    zombieGun = true;
    return previous;
  }

  public static void restore(boolean previous) {
    zombieGun = previous;
  }
}
