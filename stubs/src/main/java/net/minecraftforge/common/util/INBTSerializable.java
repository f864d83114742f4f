// Stand-in for Forge's INBTSerializable (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.util;

public interface INBTSerializable<T> {
}
