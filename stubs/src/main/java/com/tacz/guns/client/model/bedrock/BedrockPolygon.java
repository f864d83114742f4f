// Stand-in for the TACZ mod's BedrockPolygon (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.client.model.bedrock;

import org.joml.Vector3f;

/** A model face: its vertices and normal. */
public class BedrockPolygon {
    public final BedrockVertex[] vertices;
    public final Vector3f normal;

    public BedrockPolygon(BedrockVertex[] vertices, Vector3f normal) {
        this.vertices = vertices;
        this.normal = normal;
    }
}
