#version 430

// Frustum cull: one invocation per instance. Each visible instance appends its index to the
// visible list and bumps the indirect draw's instance count.
layout(local_size_x = 64) in;

layout(std430, binding = 0) readonly buffer Bounds {
    vec4 bounds[];          // centre xyz and radius, in the space the projection takes
};

layout(std430, binding = 1) writeonly buffer Visible {
    uint visible[];
};

layout(std430, binding = 2) buffer Command {
    uint count;
    uint instanceCount;
    uint first;
    uint baseInstance;
};

uniform uint Count;
uniform vec4 Planes[6];     // inward-facing planes: dot(xyz, p) + w >= 0 inside

void main() {
    uint id = gl_GlobalInvocationID.x;
    if (id >= Count) return;
    vec4 sphere = bounds[id];
    for (int i = 0; i < 6; i++) {
        if (dot(Planes[i].xyz, sphere.xyz) + Planes[i].w < -sphere.w) return;
    }
    visible[atomicAdd(instanceCount, 1u)] = id;
}
