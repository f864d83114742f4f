#version 430

uniform sampler2D Skin;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

in vec2 texCoord;
in vec4 vertexColor;
in vec3 normal;
in float vertexDistance;

out vec4 fragColor;

void main() {
    vec4 color = texture(Skin, texCoord) * vertexColor;
    if (color.a < 0.1) discard;
    if (vertexDistance > FogStart) {
        float fog = vertexDistance < FogEnd ? smoothstep(FogStart, FogEnd, vertexDistance) : 1.0;
        color.rgb = mix(color.rgb, FogColor.rgb, fog * FogColor.a);
    }
    fragColor = color;
}
