#version 150

// Full-screen quad: positions are already -1..1 and the pass runs with identity matrices.
in vec3 Position;
in vec2 UV0;

out vec2 texCoord;

void main() {
    gl_Position = vec4(Position.xy, 0.0, 1.0);
    texCoord = UV0;
}
