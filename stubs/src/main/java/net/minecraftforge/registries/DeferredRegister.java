// Stand-in for Forge's DeferredRegister (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
