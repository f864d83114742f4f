/*
 * Draws up to CAPACITY instances of one mesh with a GPU frustum cull and a single indirect draw.
 * The constructor compiles a vertex/fragment program and a compute program and caches their
 * uniform locations. It also creates the palette texture buffer and the bounds, visible and
 * command buffers. Each draw uploads per-instance palettes and four-float bounds, resets the
 * indirect command and runs the compute program with six frustum planes. It then waits on a memory
 * barrier and issues glDrawArraysIndirect. Every GL section runs inside State, which puts the
 * touched bindings and flags back afterwards.
 */
package com.solsanor.client.render.zombie;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import static org.lwjgl.opengl.GL43.*;
import static org.lwjgl.opengl.GL44.GL_TEXTURE_BUFFER_BINDING;
import static org.lwjgl.system.MemoryUtil.*;

public final class ZombieGpuPipeline implements AutoCloseable {
    public static final int CAPACITY = 16_384;
    /**
     * The shorter constructor sets up to +Y. fog is sent through glUniform4fv as a vec4 colour.
     */
    public record Frame(Matrix4f projection, Matrix4f view, Vector3f light0, Vector3f light1, float fogStart, float fogEnd, float[] fog, int fogShape, Vector3f up) {
        public Frame(Matrix4f projection, Matrix4f view, Vector3f light0, Vector3f light1, float fogStart, float fogEnd, float[] fog, int fogShape) {
            this(projection, view, light0, light1, fogStart, fogEnd, fog, fogShape, new Vector3f(0F, 1F, 0F));
        }
    }




    /**
     * Owns one VAO and VBO, built from ZombieGpuMesh.vertices. Attribute locations 0 to 3 take 3,
     * 2, 3 and 1 floats at float offsets 0, 3, 5 and 8, with a 36-byte stride.
     */
    public static final class Mesh implements AutoCloseable {
        int vao, vbo;
        final int vertices;
        public Mesh(float[] data) {
            // Vertex count for the indirect command. Integer division drops trailing floats that
            // do not fill a whole vertex.
            vertices = data.length / 9;
            // State restores the VAO and array-buffer bindings changed here. If a call throws,
            // close deletes whichever handles were already created.
            try (State ignored = new State()) {
                vao = glGenVertexArrays(); vbo = glGenBuffers(); glBindVertexArray(vao); glBindBuffer(GL_ARRAY_BUFFER, vbo); glBufferData(GL_ARRAY_BUFFER, data, GL_STATIC_DRAW);
                int[] sizes = {3, 2, 3, 1}, offsets = {0, 3, 5, 8};
                for (int i = 0; i < 4; i++) { glEnableVertexAttribArray(i); glVertexAttribPointer(i, sizes[i], GL_FLOAT, false, 9 * Float.BYTES, (long) offsets[i] * Float.BYTES); }
            } catch (RuntimeException error) { close(); throw error; }
        }
        /**
         * Deletes only non-zero handles and then zeroes them, so a second close does nothing.
         */
        @Override public void close() {
            if (vao != 0) glDeleteVertexArrays(vao);
            if (vbo != 0) glDeleteBuffers(vbo);
            vbo = 0; vao = 0;
        }
    }

    /**
     * Floats per instance record, used to size palette uploads and checked in draw. The default is
     * 7 * 28 + 8 = 204.
     */
    private final int instanceFloats;
    /**
     * Native memory from memAllocFloat, reused across draws and grown on demand. It is freed only
     * in close.
     */
    private FloatBuffer paletteUpload;
    private FloatBuffer boundsUpload;
    private int drawProgram, cullProgram, paletteBuffer, paletteTexture, boundsBuffer, visibleBuffer, commandBuffer;
    private final Map<String, Integer> drawUniforms = new HashMap<>();
    private final Map<String, Integer> cullUniforms = new HashMap<>();

    public ZombieGpuPipeline(String vertex, String fragment, String compute) {
        this(vertex, fragment, compute, ZombieGpuMesh.FLOATS_PER_INSTANCE);
    }

    public ZombieGpuPipeline(String vertex, String fragment, String compute, int instanceFloats) {
        this.instanceFloats = instanceFloats;
        try (State ignored = new State()) {
            drawProgram = link(vertex, fragment); cullProgram = linkCompute(compute);
            for (String name : new String[]{"Palette", "Lightmap", "Skin", "NormalAtlas", "Projection", "ModelView", "Light0", "Light1", "BillboardUp", "FogShape", "FogStart", "FogEnd", "FogColor"}) drawUniforms.put(name, glGetUniformLocation(drawProgram, name));
            for (String name : new String[]{"Count", "Planes"}) cullUniforms.put(name, glGetUniformLocation(cullProgram, name));
            paletteBuffer = glGenBuffers(); paletteTexture = glGenTextures(); boundsBuffer = glGenBuffers(); visibleBuffer = glGenBuffers(); commandBuffer = glGenBuffers();
            // Initial storage for CAPACITY records: 16,384 * 204 * 4 bytes ≈ 13.4 MB at the
            // default size. draw respecifies it at the batch size each time.
            glBindBuffer(GL_TEXTURE_BUFFER, paletteBuffer); glBufferData(GL_TEXTURE_BUFFER, (long) CAPACITY * instanceFloats * Float.BYTES, GL_STREAM_DRAW);
            // The texture view reads the palette as RGBA32F texels, so a 204-float record spans 51
            // texels. It sits on unit 2, where draw binds it again.
            glActiveTexture(GL_TEXTURE2); glBindTexture(GL_TEXTURE_BUFFER, paletteTexture); glTexBuffer(GL_TEXTURE_BUFFER, GL_RGBA32F, paletteBuffer);
            // Four bytes per possible instance. Java never uploads into it; it is only bound at
            // storage slot 1 for the compute program.
            glBindBuffer(GL_SHADER_STORAGE_BUFFER, visibleBuffer); glBufferData(GL_SHADER_STORAGE_BUFFER, CAPACITY * 4L, GL_STREAM_DRAW);
        } catch (RuntimeException error) { close(); throw error; }
    }

    public void draw(Mesh mesh, float[] palettes, float[] bounds, int count, int skin, int lightmap, Frame frame) {
        draw(mesh, palettes, bounds, count, skin, lightmap, 0, frame);
    }

    /**
     * normals is bound on texture unit 3. The shorter overload passes 0.
     */
    public void draw(Mesh mesh, float[] palettes, float[] bounds, int count, int skin, int lightmap, int normals, Frame frame) {
        if (count <= 0) return;
        // The arrays may be longer than needed: only the first count records and count * 4 bound
        // floats are sent.
        if (count > CAPACITY || palettes.length < count * instanceFloats || bounds.length < count * 4) throw new IllegalArgumentException("Invalid instance batch");
        paletteUpload = upload(paletteUpload, palettes, count * instanceFloats); boundsUpload = upload(boundsUpload, bounds, count * 4);
        try (State ignored = new State()) {
            glBindBuffer(GL_TEXTURE_BUFFER, paletteBuffer); glBufferData(GL_TEXTURE_BUFFER, paletteUpload, GL_STREAM_DRAW);
            glBindBuffer(GL_SHADER_STORAGE_BUFFER, boundsBuffer); glBufferData(GL_SHADER_STORAGE_BUFFER, boundsUpload, GL_STREAM_DRAW);
            // The command reads as count, instanceCount, first, baseInstance. It carries the mesh
            // vertex count, with instanceCount reset to 0 on every draw. The draw uses whatever
            // instanceCount the compute program leaves, and visibleCountForTest reads that same
            // slot.
            glBindBuffer(GL_DRAW_INDIRECT_BUFFER, commandBuffer); glBufferData(GL_DRAW_INDIRECT_BUFFER, new int[]{mesh.vertices, 0, 0, 0}, GL_STREAM_DRAW);
            // Storage slots seen by the compute program: 0 bounds, 1 visible, 2 command.
            glBindBufferBase(GL_SHADER_STORAGE_BUFFER, 0, boundsBuffer); glBindBufferBase(GL_SHADER_STORAGE_BUFFER, 1, visibleBuffer); glBindBufferBase(GL_SHADER_STORAGE_BUFFER, 2, commandBuffer);
            glUseProgram(cullProgram); glUniform1ui(cullUniforms.get("Count"), count); float[] planes = new float[24]; Vector4f plane = new Vector4f();
            // Planes come from the projection matrix alone, not projection times view. They are
            // packed as six (x, y, z, w) quadruples.
            for (int i = 0; i < 6; i++) { frame.projection.frustumPlane(i, plane); int p = i * 4; planes[p] = plane.x; planes[p+1] = plane.y; planes[p+2] = plane.z; planes[p+3] = plane.w; }
            // Workgroups round up: 100 instances give (100 + 63) / 64 = 2 groups, and Count
            // carries the exact number. The barrier makes compute writes to the command and
            // storage buffers visible to the indirect draw and the shader reads that follow.
            glUniform4fv(cullUniforms.get("Planes"), planes); glDispatchCompute((count + 63) / 64, 1, 1); glMemoryBarrier(GL_COMMAND_BARRIER_BIT | GL_SHADER_STORAGE_BARRIER_BIT);

            glUseProgram(drawProgram); glBindVertexArray(mesh.vao);
            // Texture units are 0 skin, 1 lightmap, 2 palette buffer texture and 3 normal atlas,
            // with the sampler uniforms set to match.
            glActiveTexture(GL_TEXTURE0); glBindTexture(GL_TEXTURE_2D, skin); glActiveTexture(GL_TEXTURE1); glBindTexture(GL_TEXTURE_2D, lightmap); glActiveTexture(GL_TEXTURE2); glBindTexture(GL_TEXTURE_BUFFER, paletteTexture); glActiveTexture(GL_TEXTURE3); glBindTexture(GL_TEXTURE_2D, normals); glUniform1i(u("NormalAtlas"), 3); glUniform1i(u("Skin"), 0); glUniform1i(u("Lightmap"), 1); glUniform1i(u("Palette"), 2);
            glUniformMatrix4fv(u("Projection"), false, frame.projection.get(new float[16])); glUniformMatrix4fv(u("ModelView"), false, frame.view.get(new float[16]));
            glUniform3f(u("Light0"), frame.light0.x, frame.light0.y, frame.light0.z); glUniform3f(u("Light1"), frame.light1.x, frame.light1.y, frame.light1.z); glUniform3f(u("BillboardUp"), frame.up.x, frame.up.y, frame.up.z); glUniform1i(u("FogShape"), frame.fogShape); glUniform1f(u("FogStart"), frame.fogStart); glUniform1f(u("FogEnd"), frame.fogEnd); glUniform4fv(u("FogColor"), frame.fog);
            // Depth-tested opaque drawing with face culling off, so both faces show. State
            // restores these flags after the block.
            glEnable(GL_DEPTH_TEST); glDepthFunc(GL_LEQUAL); glDepthMask(true); glDisable(GL_BLEND); glDisable(GL_CULL_FACE);
            glDrawArraysIndirect(GL_TRIANGLES, 0L);
        }
    }

    /**
     * Reuses buffer if it can hold count floats. Otherwise it allocates max(count, 256 on first
     * use or double the old capacity), and only then frees the old one. Example: capacity 256 and
     * count 300 gives 512, while count 600 gives 600. The flip leaves position 0 and limit count,
     * so glBufferData sends exactly count floats.
     */
    private static FloatBuffer upload(FloatBuffer buffer, float[] source, int count) {
        if (buffer == null || buffer.capacity() < count) {
            int capacity = Math.max(count, buffer == null ? 256 : buffer.capacity() * 2);
            FloatBuffer replacement = memAllocFloat(capacity);
            if (buffer != null) memFree(buffer);
            buffer = replacement;
        }
        buffer.clear(); buffer.put(source, 0, count); buffer.flip(); return buffer;
    }

    /**
     * Reads the instanceCount slot of the command buffer back to the CPU, which waits for the GPU
     * work that writes it.
     */
    public int visibleCountForTest() { try (State ignored = new State()) { glBindBuffer(GL_DRAW_INDIRECT_BUFFER, commandBuffer); int[] values = new int[4]; glGetBufferSubData(GL_DRAW_INDIRECT_BUFFER, 0L, values); return values[1]; } }
    private int u(String name) { return drawUniforms.get(name); }
    /**
     * On compile failure the shader is deleted and its info log becomes the exception message.
     */
    private static int compile(int type, String source) { int shader = glCreateShader(type); glShaderSource(shader, source); glCompileShader(shader); if (glGetShaderi(shader, GL_COMPILE_STATUS) == GL_FALSE) { String log = glGetShaderInfoLog(shader); glDeleteShader(shader); throw new IllegalStateException(log); } return shader; }
    /**
     * The finally blocks delete shader objects once linking is done. A fragment compile failure
     * still deletes the vertex shader.
     */
    private static int link(String vertex, String fragment) { int vertexShader = compile(GL_VERTEX_SHADER, vertex); try { int fragmentShader = compile(GL_FRAGMENT_SHADER, fragment); try { return program(vertexShader, fragmentShader); } finally { glDeleteShader(fragmentShader); } } finally { glDeleteShader(vertexShader); } }
    private static int linkCompute(String source) { int shader = compile(GL_COMPUTE_SHADER, source); try { return program(shader); } finally { glDeleteShader(shader); } }
    /**
     * On link failure the program is deleted and its info log is thrown.
     */
    private static int program(int... shaders) { int p = glCreateProgram(); for (int s : shaders) glAttachShader(p, s); glLinkProgram(p); if (glGetProgrami(p, GL_LINK_STATUS) == GL_FALSE) { String log = glGetProgramInfoLog(p); glDeleteProgram(p); throw new IllegalStateException(log); } return p; }
    /**
     * Frees the native upload buffers and deletes only non-zero GL handles, then zeroes all of
     * them. The constructors call it on failure, when some handles may still be 0.
     */
    @Override public void close() { if (paletteUpload != null) memFree(paletteUpload); if (boundsUpload != null) memFree(boundsUpload); paletteUpload = boundsUpload = null; if (drawProgram != 0) glDeleteProgram(drawProgram); if (cullProgram != 0) glDeleteProgram(cullProgram); for (int buffer : new int[]{paletteBuffer, boundsBuffer, visibleBuffer, commandBuffer}) if (buffer != 0) glDeleteBuffers(buffer); if (paletteTexture != 0) glDeleteTextures(paletteTexture); paletteBuffer = paletteTexture = boundsBuffer = visibleBuffer = commandBuffer = cullProgram = drawProgram = 0; }

    // Captures the GL bindings and flags touched here and restores them on close.
    static final class State implements AutoCloseable {
        /**
         * The snapshot is taken when State is constructed, before the guarded block changes
         * anything.
         */
        final int program = glGetInteger(GL_CURRENT_PROGRAM), vao = glGetInteger(GL_VERTEX_ARRAY_BINDING), array = glGetInteger(GL_ARRAY_BUFFER_BINDING), indirect = glGetInteger(GL_DRAW_INDIRECT_BUFFER_BINDING), storage = glGetInteger(GL_SHADER_STORAGE_BUFFER_BINDING), textureBuffer = glGetInteger(GL_TEXTURE_BUFFER_BINDING), active = glGetInteger(GL_ACTIVE_TEXTURE), depthFunc = glGetInteger(GL_DEPTH_FUNC);
        final boolean depth = glIsEnabled(GL_DEPTH_TEST), mask = glGetBoolean(GL_DEPTH_WRITEMASK), blend = glIsEnabled(GL_BLEND), cull = glIsEnabled(GL_CULL_FACE);
        final int[] textures = new int[4], textureBuffers = new int[4], indexed = new int[3];
        final long[] starts = new long[3], sizes = new long[3];
        /**
         * Walks units 0 to 3, recording the 2D and buffer textures bound on each. For slots 0 to 2
         * it records the storage buffer with its range. Finally it switches back to the saved
         * active unit.
         */
        State() { for (int i = 0; i < 4; i++) { glActiveTexture(GL_TEXTURE0 + i); textures[i] = glGetInteger(GL_TEXTURE_BINDING_2D); textureBuffers[i] = glGetInteger(GL_TEXTURE_BINDING_BUFFER); if (i < 3) { indexed[i] = glGetIntegeri(GL_SHADER_STORAGE_BUFFER_BINDING, i); starts[i] = glGetInteger64i(GL_SHADER_STORAGE_BUFFER_START, i); sizes[i] = glGetInteger64i(GL_SHADER_STORAGE_BUFFER_SIZE, i); } } glActiveTexture(active); }
        /**
         * Slots saved with a non-zero buffer and range are rebound with glBindBufferRange, others
         * with glBindBufferBase. The generic storage binding is restored after the indexed ones
         * because indexed binds also replace it. The active unit is restored after the loop, which
         * moves it.
         */
        @Override public void close() { glUseProgram(program); glBindVertexArray(vao); glBindBuffer(GL_ARRAY_BUFFER, array); glBindBuffer(GL_DRAW_INDIRECT_BUFFER, indirect); glBindBuffer(GL_TEXTURE_BUFFER, textureBuffer); for (int i = 0; i < 4; i++) { if (i < 3) { if (indexed[i] != 0 && sizes[i] > 0L) glBindBufferRange(GL_SHADER_STORAGE_BUFFER, i, indexed[i], starts[i], sizes[i]); else glBindBufferBase(GL_SHADER_STORAGE_BUFFER, i, indexed[i]); } glActiveTexture(GL_TEXTURE0 + i); glBindTexture(GL_TEXTURE_2D, textures[i]); glBindTexture(GL_TEXTURE_BUFFER, textureBuffers[i]); } glBindBuffer(GL_SHADER_STORAGE_BUFFER, storage); glActiveTexture(active); set(GL_DEPTH_TEST, depth); glDepthFunc(depthFunc); glDepthMask(mask); set(GL_BLEND, blend); set(GL_CULL_FACE, cull); }
        private static void set(int state, boolean value) { if (value) glEnable(state); else glDisable(state); }
    }
}
