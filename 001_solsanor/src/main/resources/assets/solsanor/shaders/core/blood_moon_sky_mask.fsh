#version 150

// Sky mask from the scene depth (far plane = sky), blended with last frame's mask reprojected
// into this frame. Red holds the blended mask, green this frame's raw mask.
uniform sampler2D SceneDepth;
uniform sampler2D History;
uniform mat4 InverseProjection;
uniform mat4 InverseView;
uniform mat4 PreviousViewProjection;
uniform vec3 CameraDelta;
uniform float HistoryWeight;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float depth = texture(SceneDepth, texCoord).r;
    float sky = depth >= 1.0 ? 1.0 : 0.0;

    // Camera-relative world position of this pixel.
    vec4 view = InverseProjection * vec4(texCoord * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    vec3 relative = (InverseView * vec4(view.xyz / view.w, 1.0)).xyz;

    // The same point relative to last frame's camera, projected with last frame's matrices.
    vec4 previous = PreviousViewProjection * vec4(relative + CameraDelta, 1.0);
    vec2 previousUv = previous.xy / previous.w * 0.5 + 0.5;
    float weight = HistoryWeight;
    if (previous.w <= 0.0 || any(lessThan(previousUv, vec2(0.0))) || any(greaterThan(previousUv, vec2(1.0)))) {
        weight = 0.0;
    }

    float mask = mix(sky, texture(History, previousUv).r, weight);
    fragColor = vec4(mask, sky, 0.0, 1.0);
}
