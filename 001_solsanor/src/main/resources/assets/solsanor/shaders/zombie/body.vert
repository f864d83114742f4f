#version 430

// Zombie body, one instance per visible zombie. Per instance the palette holds 51 RGBA32F
// texels: 7 bones of 7 texels (the bone matrix as 4 columns, then its normal matrix as 3
// columns), then the tint colour, then block light, sky light and two unused floats.
layout(location = 0) in vec3 Position;
layout(location = 1) in vec2 UV;
layout(location = 2) in vec3 Normal;
layout(location = 3) in float BoneIndex;

layout(std430, binding = 1) readonly buffer Visible {
    uint visible[];
};

uniform samplerBuffer Palette;
uniform sampler2D Lightmap;
uniform mat4 Projection;
uniform mat4 ModelView;
uniform vec3 Light0;
uniform vec3 Light1;
uniform int FogShape;

out vec2 texCoord;
out vec4 vertexColor;
out vec3 normal;
out float vertexDistance;

const int BONE_TEXELS = 7;
const int INSTANCE_TEXELS = 51;

void main() {
    int base = int(visible[gl_InstanceID]) * INSTANCE_TEXELS;
    int bone = base + int(BoneIndex + 0.5) * BONE_TEXELS;
    mat4 boneMatrix = mat4(texelFetch(Palette, bone), texelFetch(Palette, bone + 1),
                           texelFetch(Palette, bone + 2), texelFetch(Palette, bone + 3));
    mat3 normalMatrix = mat3(texelFetch(Palette, bone + 4).xyz, texelFetch(Palette, bone + 5).xyz,
                             texelFetch(Palette, bone + 6).xyz);
    vec4 tint = texelFetch(Palette, base + 49);
    vec4 light = texelFetch(Palette, base + 50);

    vec4 position = boneMatrix * vec4(Position, 1.0);
    vec4 viewPosition = ModelView * position;
    gl_Position = Projection * viewPosition;

    normal = normalize(normalMatrix * Normal);
    float diffuse = min(1.0, (max(0.0, dot(normalize(Light0), normal)) + max(0.0, dot(normalize(Light1), normal))) * 0.6 + 0.4);
    vec4 lightmap = texelFetch(Lightmap, ivec2(clamp(light.xy, 0.0, 15.0)), 0);
    vertexColor = vec4(tint.rgb * diffuse, tint.a) * lightmap;

    texCoord = UV;
    vertexDistance = FogShape == 0 ? length(viewPosition.xyz) : max(length(position.xz), abs(position.y));
}
