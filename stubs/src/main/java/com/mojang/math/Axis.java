// Stand-in for Minecraft's Axis (host engine, not rebuilt): only the members this project calls.
package com.mojang.math;

public class Axis {
}
