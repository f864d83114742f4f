// Stand-in for the TACZ mod's BedrockVertex (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.client.model.bedrock;

import org.joml.Vector3f;

/** A model vertex: position in model units (1/16 block) and texture coordinates. */
public class BedrockVertex {
    public final Vector3f pos;
    public final float u;
    public final float v;

    public BedrockVertex(float x, float y, float z, float u, float v) {
        this.pos = new Vector3f(x, y, z);
        this.u = u;
        this.v = v;
    }
}
