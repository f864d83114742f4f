// Stand-in for Forge's Mod (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.fml.common;

public @interface Mod {
    public @interface EventBusSubscriber {
        public enum Bus {
        }
    }
}
