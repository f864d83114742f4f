// Stand-in for Minecraft's OptionInstance (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; }

    public void set(T value) { this.value = value; }
}
