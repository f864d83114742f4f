// Stand-in for Minecraft's ResourceManager (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation id);

    default Resource m_215593_(ResourceLocation id) throws FileNotFoundException {
        return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    /** Resources read from assets/<namespace>/<path> on the class path, where the mods' resources are. */
    static ResourceManager classpath(ClassLoader loader) {
        return id -> {
            URL url = loader.getResource("assets/" + id.m_135827_() + "/" + id.m_135815_());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
