#version 150

// Sampler0 is the 4x2 sheet of moon phases; MoonCell picks the column and row.
uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform vec2 MoonCell;
uniform float MoonOpacity;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, (MoonCell + texCoord) / vec2(4.0, 2.0)) * ColorModulator;
    fragColor = vec4(color.rgb, color.a * MoonOpacity);
}
