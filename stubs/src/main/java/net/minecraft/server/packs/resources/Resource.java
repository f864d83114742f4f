// Stand-in for Minecraft's Resource (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One resource file; open gives a fresh stream over its bytes. */
public class Resource {
    private final Opener opener;

    public Resource(Opener opener) {
        this.opener = opener;
    }

    public InputStream m_215507_() throws IOException { return opener.open(); }

    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }
}
