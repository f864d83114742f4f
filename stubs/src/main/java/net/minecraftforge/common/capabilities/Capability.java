// Stand-in for Forge's Capability (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.capabilities;

/** A named capability type; one instance per type name, handed out by CapabilityManager. */
public class Capability<T> {
    private final String name;
    private volatile boolean registered;

    Capability(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean isRegistered() { return registered; }

    void markRegistered() { registered = true; }

    @Override public String toString() { return "Capability[" + name + "]"; }
}
