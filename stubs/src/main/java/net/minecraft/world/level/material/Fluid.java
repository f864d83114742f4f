// Stand-in for Minecraft's Fluid (host engine, not rebuilt): a fluid kind with the tags bound to it.
package net.minecraft.world.level.material;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final String name;
    private final Set<TagKey<Fluid>> tags = ConcurrentHashMap.newKeySet();

    public Fluid(String name) {
        this.name = name;
    }

    /** Tag membership; the host (or Fluids) binds tags with bindTag. */
    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }

    public void bindTag(TagKey<Fluid> tag) { tags.add(tag); }

    @Override
    public String toString() { return name; }
}
