// Stand-in for Forge's IItemHandler (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.items;

public interface IItemHandler {
}
