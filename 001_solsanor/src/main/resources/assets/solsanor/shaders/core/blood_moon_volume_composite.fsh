#version 150

// Upsamples the half-resolution haze onto the main target, weighting the four nearest haze
// texels by how close their scene distance is to this pixel's. Blended as premultiplied alpha.
uniform sampler2D Scattering;
uniform sampler2D SceneDepth;
uniform mat4 InverseProjection;
uniform vec2 ScatterSize;

in vec2 texCoord;

out vec4 fragColor;

float viewDistance(vec2 uv) {
    float depth = texture(SceneDepth, uv).r;
    vec4 view = InverseProjection * vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    return length(view.xyz / view.w);
}

void main() {
    vec2 texel = 1.0 / ScatterSize;
    vec2 position = texCoord * ScatterSize - 0.5;
    vec2 base = floor(position);
    vec2 f = position - base;
    float here = viewDistance(texCoord);

    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int y = 0; y < 2; y++) {
        for (int x = 0; x < 2; x++) {
            vec2 uv = (base + vec2(x, y) + 0.5) * texel;
            float bilinear = (x == 0 ? 1.0 - f.x : f.x) * (y == 0 ? 1.0 - f.y : f.y);
            float weight = bilinear / (0.05 + abs(viewDistance(uv) - here) / max(here, 1.0));
            sum += texture(Scattering, uv) * weight;
            total += weight;
        }
    }
    fragColor = total > 0.0 ? sum / total : texture(Scattering, texCoord);
}
