// Stand-in for Forge's LazyOptional (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
}
