#version 430

// Far zombie as a camera-facing quad showing its baked atlas cell. Per instance the palette
// holds 3 RGBA32F texels: view-space centre and size, tint colour, then block light, sky light,
// atlas column and atlas row.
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
uniform vec3 BillboardUp;
uniform int FogShape;

out vec2 atlasCoord;
out vec4 vertexColor;
out mat3 billboard;
out float vertexDistance;

const int INSTANCE_TEXELS = 3;
const vec2 ATLAS_CELLS = vec2(16.0, 32.0);
// The bake's orthographic box is 1.25 x 2.5 blocks; size is three times the entity scale.
const vec2 CELL_EXTENT = vec2(1.25, 2.5) / 3.0;

void main() {
    int base = int(visible[gl_InstanceID]) * INSTANCE_TEXELS;
    vec4 centre = texelFetch(Palette, base);
    vec4 tint = texelFetch(Palette, base + 1);
    vec4 extra = texelFetch(Palette, base + 2);

    vec3 up = normalize(BillboardUp);
    vec3 toCamera = normalize(-centre.xyz);
    vec3 right = normalize(cross(up, toCamera));
    toCamera = cross(right, up);
    vec2 extent = CELL_EXTENT * centre.w;
    vec3 viewPosition = centre.xyz + right * (Position.x * extent.x) + up * (Position.y * extent.y);
    gl_Position = Projection * vec4(viewPosition, 1.0);

    // Baked normals are x right, y up, z toward the camera; the lights live in the space before
    // ModelView, so the basis is taken back through its rotation.
    billboard = transpose(mat3(ModelView)) * mat3(right, up, toCamera);

    vec4 lightmap = texelFetch(Lightmap, ivec2(clamp(extra.xy, 0.0, 15.0)), 0);
    vertexColor = tint * lightmap;
    // The atlas was rendered bottom-up while the quad's v runs top-down.
    atlasCoord = (extra.zw + vec2(UV.x, 1.0 - UV.y)) / ATLAS_CELLS;

    vec3 position = (inverse(ModelView) * vec4(viewPosition, 1.0)).xyz;
    vertexDistance = FogShape == 0 ? length(viewPosition) : max(length(position.xz), abs(position.y));
}
