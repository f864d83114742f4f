#version 150

uniform vec4 ColorModulator;
uniform float GameTime;
uniform float TimeOfDay;
uniform float PartialTick;
uniform float TotalTime;
uniform vec3 SkyTintColor;
uniform vec4 FogColor;
uniform float AlphaMult;

in vec3 skyPos;

out vec4 fragColor;

const float TAU = 6.2831853;

void main() {
    // 0 at the dome centre, 1 at the rim (the vanilla sky disc has a radius of 512).
    float rim = clamp(length(skyPos.xz) / 512.0, 0.0, 1.0);
    // Daylight from the celestial angle, as vanilla darkens the sky at night.
    float daylight = clamp(cos(TimeOfDay * TAU) * 2.0 + 0.5, 0.0, 1.0);
    // A slow, faint shimmer; TotalTime already includes the partial tick.
    float shimmer = 1.0 + 0.03 * sin(TotalTime * 0.5 + GameTime * 0.01 + PartialTick * 0.05 + rim * 6.0);

    vec3 tint = SkyTintColor * mix(0.6, 1.0, daylight) * shimmer;
    vec3 color = mix(tint, FogColor.rgb, smoothstep(0.2, 1.0, rim) * FogColor.a);

    fragColor = vec4(color, AlphaMult) * ColorModulator;
}
