#version 150

uniform vec4 ColorModulator;
uniform float GameTime;
uniform float TimeOfDay;
uniform float PartialTick;
uniform float TotalTime;
uniform vec3 SkyTintColor;
uniform vec4 FogColor;
uniform float AlphaMult;

in vec2 texCoord0;

out vec4 fragColor;

const float TAU = 6.2831853;

void main() {
    vec2 uv = texCoord0 * 2.0 - 1.0;
    float t = TotalTime * 0.02 + GameTime * 0.001 + PartialTick * 0.001;

    // Soft cloud bands from a few layered waves, fading out towards the quad edges.
    float cloud = 0.5 + 0.25 * sin(uv.x * 3.1 + t) * sin(uv.y * 2.7 - t * 0.7)
                + 0.25 * sin((uv.x + uv.y) * 5.3 + t * 1.3);
    float falloff = clamp(1.0 - dot(uv, uv), 0.0, 1.0);

    // Visible at night only.
    float night = 1.0 - clamp(cos(TimeOfDay * TAU) * 2.0 + 0.5, 0.0, 1.0);

    vec3 color = mix(SkyTintColor, FogColor.rgb, FogColor.a * 0.5);
    float alpha = cloud * falloff * night * AlphaMult;
    if (alpha < 0.002) {
        discard;
    }
    fragColor = vec4(color, alpha) * ColorModulator;
}
