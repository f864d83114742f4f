// Stand-in for Forge's PartEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.entity;

public class PartEntity<T> {
}
