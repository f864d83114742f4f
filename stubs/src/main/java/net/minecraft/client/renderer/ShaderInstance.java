// Stand-in for Minecraft's ShaderInstance (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A shader program that is never compiled. Its uniforms are the ones its JSON (shaders/core/&lt;name&gt;.json)
 * declares, with their initial values; each keeps the values set on it, and samplers keep what was bound.
 * Without a readable JSON every uniform asked for is made on demand.
 */
public class ShaderInstance implements AutoCloseable {
    private static final AtomicInteger NEXT_PROGRAM = new AtomicInteger(1);
    private static int lastProgramId = -1;
    private static ShaderInstance lastAppliedShader;

    private final ResourceLocation location;
    private final VertexFormat vertexFormat;
    private final int programId = NEXT_PROGRAM.getAndIncrement();
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();
    private final boolean declared;

    /**
     * A missing JSON or a null resource manager is accepted here, whereas Minecraft fails when the
     * definition is absent; no shader sources are read.
     */
    public ShaderInstance(ResourceManager resources, ResourceLocation location, VertexFormat vertexFormat) throws IOException {
        this.location = location;
        this.vertexFormat = vertexFormat;
        Optional<Resource> json = resources == null ? Optional.empty()
                : resources.m_213713_(new ResourceLocation(location.getNamespace(), "shaders/core/" + location.getPath() + ".json"));
        this.declared = json.isPresent();
        if (declared) {
            try (Reader reader = new InputStreamReader(json.get().m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                if (root.has("uniforms")) {
                    for (JsonElement e : root.getAsJsonArray("uniforms")) {
                        JsonObject u = e.getAsJsonObject();
                        Uniform uniform = new Uniform(u.get("name").getAsString());
                        if (u.has("values")) {
                            JsonArray values = u.getAsJsonArray("values");
                            float[] floats = new float[values.size()];
                            for (int i = 0; i < floats.length; i++) floats[i] = values.get(i).getAsFloat();
                            uniform.setInitial(u.has("type") && u.get("type").getAsString().startsWith("int"), floats);
                        }
                        uniforms.put(uniform.getName(), uniform);
                    }
                }
            } catch (RuntimeException e) {
                throw new IOException("Invalid shader definition " + location, e);
            }
        }
    }

    public ResourceLocation getLocation() { return location; }


    public int m_108943_() { return programId; }

    /** The declared uniform of that name, or null when the shader does not declare it. */
    public Uniform m_173348_(String name) {
        return declared ? uniforms.get(name) : uniforms.computeIfAbsent(name, Uniform::new);
    }

    /** Like m_173348_, but an undeclared name gives a stand-alone uniform that nothing reads. */
    public Uniform m_173356_(String name) {
        Uniform uniform = m_173348_(name);
        return uniform != null ? uniform : new Uniform(name);
    }

    public void m_173350_(String name, Object texture) { samplers.put(name, texture); }


    /**
     * Only records the last applied shader, whereas Minecraft also binds the GL program and
     * samplers and uploads the uniforms.
     */
    public void apply() {
        lastProgramId = programId;
        lastAppliedShader = this;
    }

    /**
     * Only forgets the applied shader, whereas Minecraft also unbinds the program and the sampler
     * textures.
     */
    public void clear() {
        lastProgramId = 0;
        lastAppliedShader = null;
    }

    /**
     * Empty here, whereas Minecraft's close also deletes the GL program.
     */
    @Override
    public void close() {}
}
