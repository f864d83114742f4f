#version 150

// Line-local space: texCoord0.x runs along the segment (0 at the start, u_Length at the end),
// texCoord0.y is the signed distance across it.
uniform vec4 ColorModulator;
uniform float u_Time;
uniform float u_Length;
uniform float u_HalfThickness;
uniform float u_GlowWidth;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float along = texCoord0.x;
    float dx = along - clamp(along, 0.0, u_Length);
    float d = length(vec2(dx, texCoord0.y)) - u_HalfThickness;

    float core = 1.0 - smoothstep(-0.5, 0.5, d);
    float glow = exp(-max(d, 0.0) / max(u_GlowWidth, 0.001)) * 0.35;
    float flow = 0.85 + 0.15 * sin(along * 0.25 - u_Time * 4.0);

    float alpha = max(core, glow * flow) * vertexColor.a;
    if (alpha < 0.002) {
        discard;
    }
    fragColor = vec4(vertexColor.rgb, alpha) * ColorModulator;
}
