#version 150

// texCoord0 is relative to the icon centre, the same space as the u_V vertices.
uniform vec4 ColorModulator;
uniform vec2 u_V0;
uniform vec2 u_V1;
uniform vec2 u_V2;
uniform vec2 u_V3;
uniform vec2 u_V4;
uniform vec2 u_V5;
uniform vec2 u_V6;
uniform vec2 u_V7;
uniform vec2 u_V8;
uniform vec2 u_V9;
uniform vec2 u_V10;
uniform vec2 u_V11;
uniform vec2 u_V12;
uniform vec2 u_V13;
uniform vec2 u_V14;
uniform vec2 u_V15;
uniform int u_VertexCount;
uniform float u_Stroke;
uniform float u_Glow;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec2 v[16] = vec2[16](u_V0, u_V1, u_V2, u_V3, u_V4, u_V5, u_V6, u_V7,
                          u_V8, u_V9, u_V10, u_V11, u_V12, u_V13, u_V14, u_V15);
    int n = clamp(u_VertexCount, 0, 16);
    if (n < 3) {
        discard;
    }
    vec2 p = texCoord0;

    // Signed distance to the polygon outline, negative inside.
    float d = dot(p - v[0], p - v[0]);
    float s = 1.0;
    for (int i = 0; i < 16; i++) {
        if (i >= n) break;
        int j = (i == 0) ? n - 1 : i - 1;
        vec2 e = v[j] - v[i];
        vec2 w = p - v[i];
        vec2 b = w - e * clamp(dot(w, e) / dot(e, e), 0.0, 1.0);
        d = min(d, dot(b, b));
        bvec3 c = bvec3(p.y >= v[i].y, p.y < v[j].y, e.x * w.y > e.y * w.x);
        if (all(c) || all(not(c))) s = -s;
    }
    d = s * sqrt(d);

    if (u_Stroke > 0.5) {
        d = abs(d + u_Stroke * 0.5) - u_Stroke * 0.5;
    }

    float fill = 1.0 - smoothstep(-0.5, 0.5, d);
    float glow = u_Glow > 0.0 ? exp(-max(d, 0.0) / (u_Glow * 2.0)) * 0.6 : 0.0;
    float alpha = max(fill, glow) * vertexColor.a;
    if (alpha < 0.002) {
        discard;
    }
    fragColor = vec4(vertexColor.rgb, alpha) * ColorModulator;
}
