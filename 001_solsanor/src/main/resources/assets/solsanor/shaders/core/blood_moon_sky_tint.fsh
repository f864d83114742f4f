#version 150

// Tints the main target where the sky mask is set; blended with the source alpha.
uniform sampler2D SkyMask;
uniform vec4 SkyTint;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = vec4(SkyTint.rgb, SkyTint.a * texture(SkyMask, texCoord).r);
}
