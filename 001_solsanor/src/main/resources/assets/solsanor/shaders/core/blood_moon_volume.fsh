#version 150

// Blood-red moonlit haze, marched from the camera to the scene (at most VolumeParams.x blocks).
// Output: premultiplied scattered light in rgb, haze opacity in alpha.
uniform sampler2D SceneDepth;
// Each texel: ground height (r low byte, g high byte) and shadow ceiling (b low, a high), in
// blocks above the map base times MapInfo.z; 0xFFFF where the terrain is unknown.
uniform sampler2D TerrainShadow;
uniform mat4 InverseProjection;
uniform mat4 InverseView;
uniform vec3 CameraRelative;   // camera position relative to the map origin and base height
uniform vec3 MoonDirection;
uniform vec3 MapInfo;          // map size in cells, cell size in blocks, height precision
uniform vec3 NoiseOrigin;      // map origin (wrapped) and base height, for world-fixed noise
uniform vec3 VolumeParams;     // march distance, density, time in ticks

in vec2 texCoord;

out vec4 fragColor;

const int STEPS = 24;
const vec3 HAZE_COLOR = vec3(0.62, 0.06, 0.05);

float hash(vec3 p) {
    p = fract(p * 0.3183099 + 0.1);
    p *= 17.0;
    return fract(p.x * p.y * p.z * (p.x + p.y + p.z));
}

float noise(vec3 p) {
    vec3 i = floor(p);
    vec3 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(mix(hash(i), hash(i + vec3(1.0, 0.0, 0.0)), f.x),
                   mix(hash(i + vec3(0.0, 1.0, 0.0)), hash(i + vec3(1.0, 1.0, 0.0)), f.x), f.y),
               mix(mix(hash(i + vec3(0.0, 0.0, 1.0)), hash(i + vec3(1.0, 0.0, 1.0)), f.x),
                   mix(hash(i + vec3(0.0, 1.0, 1.0)), hash(i + vec3(1.0, 1.0, 1.0)), f.x), f.y), f.z);
}

// 1 where the moon reaches the point, 0 in terrain shadow or inside the ground.
float moonlight(vec3 mapPos) {
    ivec2 cell = ivec2(floor(mapPos.xz / MapInfo.y));
    int size = int(MapInfo.x);
    if (cell.x < 0 || cell.y < 0 || cell.x >= size || cell.y >= size) return 1.0;
    vec4 texel = floor(texelFetch(TerrainShadow, cell, 0) * 255.0 + 0.5);
    float ground = texel.r + texel.g * 256.0;
    float ceiling = texel.b + texel.a * 256.0;
    if (ground >= 65535.0) return 1.0;
    if (mapPos.y < ground / MapInfo.z) return 0.0;
    return mapPos.y >= ceiling / MapInfo.z ? 1.0 : 0.0;
}

void main() {
    float depth = texture(SceneDepth, texCoord).r;
    vec4 view = InverseProjection * vec4(texCoord * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    vec3 relative = (InverseView * vec4(view.xyz / view.w, 1.0)).xyz;
    float sceneDistance = depth >= 1.0 ? VolumeParams.x : length(relative);
    vec3 direction = normalize(relative);
    float marchDistance = min(sceneDistance, VolumeParams.x);
    float stepLength = marchDistance / float(STEPS);

    // Henyey-Greenstein phase toward the moon.
    float g = 0.55;
    float cosTheta = dot(direction, normalize(MoonDirection));
    float phase = (1.0 - g * g) / (4.0 * 3.14159265 * pow(1.0 + g * g - 2.0 * g * cosTheta, 1.5));

    float jitter = hash(vec3(gl_FragCoord.xy, VolumeParams.z));
    float transmittance = 1.0;
    vec3 light = vec3(0.0);
    for (int i = 0; i < STEPS; i++) {
        float t = (float(i) + jitter) * stepLength;
        vec3 mapPos = CameraRelative + direction * t;
        vec3 world = NoiseOrigin + mapPos;
        float drift = VolumeParams.z * 0.02;
        float density = VolumeParams.y * 0.03 * (0.4 + 1.2 * noise(world / 12.0 + vec3(drift, 0.0, drift * 0.5)));
        float extinction = density * stepLength;
        light += transmittance * extinction * moonlight(mapPos) * phase * 4.0 * HAZE_COLOR;
        transmittance *= exp(-extinction);
    }
    fragColor = vec4(light, 1.0 - transmittance);
}
