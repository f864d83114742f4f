// Stand-in for Minecraft's LogUtils (host engine, not rebuilt): only the members this project calls.
package com.mojang.logging;

public class LogUtils {
}
