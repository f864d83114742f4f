#version 430

// Bakes one impostor cell: the unlit skin colour to attachment 0 and the normal (in the bake
// camera's space, packed to 0..1) to attachment 1. Lighting is applied when the impostor draws.
uniform sampler2D Skin;

in vec2 texCoord;
in vec4 vertexColor;
in vec3 normal;
in float vertexDistance;

layout(location = 0) out vec4 fragColor;
layout(location = 1) out vec4 fragNormal;

void main() {
    vec4 color = texture(Skin, texCoord);
    if (color.a < 0.1) discard;
    fragColor = color;
    fragNormal = vec4(normalize(normal) * 0.5 + 0.5, 1.0);
}
