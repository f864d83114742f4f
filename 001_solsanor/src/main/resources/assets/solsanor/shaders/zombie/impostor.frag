#version 430

// Skin is the atlas colour attachment here, NormalAtlas its normal attachment.
uniform sampler2D Skin;
uniform sampler2D NormalAtlas;
uniform vec3 Light0;
uniform vec3 Light1;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

in vec2 atlasCoord;
in vec4 vertexColor;
in mat3 billboard;
in float vertexDistance;

out vec4 fragColor;

void main() {
    vec4 color = texture(Skin, atlasCoord);
    if (color.a < 0.1) discard;
    vec3 normal = normalize(billboard * (texture(NormalAtlas, atlasCoord).xyz * 2.0 - 1.0));
    float diffuse = min(1.0, (max(0.0, dot(normalize(Light0), normal)) + max(0.0, dot(normalize(Light1), normal))) * 0.6 + 0.4);
    color = vec4(color.rgb * diffuse, color.a) * vertexColor;
    if (vertexDistance > FogStart) {
        float fog = vertexDistance < FogEnd ? smoothstep(FogStart, FogEnd, vertexDistance) : 1.0;
        color.rgb = mix(color.rgb, FogColor.rgb, fog * FogColor.a);
    }
    fragColor = color;
}
