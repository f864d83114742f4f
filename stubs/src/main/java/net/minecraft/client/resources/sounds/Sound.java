// Stand-in for Minecraft's Sound (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation location;

    public Sound(ResourceLocation location) { this.location = location; }

    public ResourceLocation getLocation() { return location; }

    /** Where the sound file lives in the resources: sounds/&lt;path&gt;.ogg in the same namespace. */
    public ResourceLocation getPath() {
        return new ResourceLocation(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }
}
