// Stand-in for Forge's EmptyHandler (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.items.wrapper;

public class EmptyHandler {
}
