// Stand-in for Forge's RegistryObject (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.registries;

public class RegistryObject<T> {
}
