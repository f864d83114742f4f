// Stand-in for Minecraft's ResourceLocationException (host engine, not rebuilt): thrown for an invalid id.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
