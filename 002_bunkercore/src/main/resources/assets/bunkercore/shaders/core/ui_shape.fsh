#version 150

// texCoord0 is the position relative to the shape's top-left corner: (0,0) .. u_Size inside,
// negative or larger in the margin around it.
uniform vec4 ColorModulator;
uniform vec2 u_Size;
uniform float u_Radius;
uniform float u_Stroke;
uniform float u_Sheen;
uniform float u_ShapeType;   // 0 rect, 1 polygon, 2 star, 3 ring, 4 arc, 5 heart, 6 cross
uniform float u_Sides;
uniform float u_InnerRatio;
uniform float u_StartAngle;
uniform float u_Sweep;
uniform float u_Glow;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

const float PI = 3.14159265;
const float TAU = 6.2831853;

float sdRoundBox(vec2 p, vec2 halfSize, float r) {
    vec2 q = abs(p) - halfSize + r;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
}

float sdPolygon(vec2 p, float r, float n, float start) {
    float seg = TAU / max(n, 3.0);
    float a = mod(atan(p.y, p.x) - start, seg) - seg * 0.5;
    return length(p) * cos(a) - r * cos(seg * 0.5);
}

float sdStar(vec2 p, float r, float n, float inner, float start) {
    float an = PI / max(n, 3.0);
    float bn = mod(atan(p.y, p.x) - start, 2.0 * an) - an;
    vec2 q = length(p) * vec2(cos(bn), abs(sin(bn)));
    vec2 a = vec2(r, 0.0);
    vec2 b = r * inner * vec2(cos(an), sin(an));
    vec2 pa = q - a;
    vec2 ba = b - a;
    float h = clamp(dot(pa, ba) / dot(ba, ba), 0.0, 1.0);
    return length(pa - ba * h) * sign(pa.x * ba.y - pa.y * ba.x);
}

float sdRing(vec2 p, float r, float inner) {
    float l = length(p);
    return max(l - r, r * inner - l);
}

float sdArc(vec2 p, float r, float inner, float start, float sweep) {
    float d = sdRing(p, r, inner);
    float ang = mod(atan(p.y, p.x) - start, TAU);
    if (ang > sweep) {
        float outside = min(ang - sweep, TAU - ang) * length(p);
        d = max(d, outside);
    }
    return d;
}

float dot2(vec2 v) { return dot(v, v); }

float sdHeart(vec2 p) {
    p.x = abs(p.x);
    if (p.y + p.x > 1.0) {
        return sqrt(dot2(p - vec2(0.25, 0.75))) - sqrt(2.0) / 4.0;
    }
    return sqrt(min(dot2(p - vec2(0.0, 1.0)), dot2(p - 0.5 * max(p.x + p.y, 0.0)))) * sign(p.x - p.y);
}

float sdCross(vec2 p, vec2 b) {
    p = abs(p);
    p = (p.y > p.x) ? p.yx : p.xy;
    vec2 q = p - b;
    float k = max(q.y, q.x);
    vec2 w = (k > 0.0) ? q : vec2(b.y - p.x, -k);
    return sign(k) * length(max(w, 0.0));
}

void main() {
    vec2 halfSize = u_Size * 0.5;
    vec2 p = texCoord0 - halfSize;
    float r = min(halfSize.x, halfSize.y);
    int shape = int(u_ShapeType + 0.5);

    float d;
    if (shape == 1) {
        d = sdPolygon(p, r, u_Sides, u_StartAngle);
    } else if (shape == 2) {
        d = sdStar(p, r, u_Sides, u_InnerRatio, u_StartAngle);
    } else if (shape == 3) {
        d = sdRing(p, r, u_InnerRatio);
    } else if (shape == 4) {
        d = sdArc(p, r, u_InnerRatio, u_StartAngle, u_Sweep);
    } else if (shape == 5) {
        float s = 2.0 * r / 1.15;
        d = sdHeart(vec2(p.x, r - p.y) / s) * s;
    } else if (shape == 6) {
        float rr = clamp(u_Radius, 0.0, r * u_InnerRatio);
        d = sdCross(p, vec2(r - rr, r * u_InnerRatio - rr)) - rr;
    } else {
        d = sdRoundBox(p, halfSize, clamp(u_Radius, 0.0, r));
    }

    // Stroke keeps only a band of the given width just inside the outline.
    if (u_Stroke > 0.5) {
        d = abs(d + u_Stroke * 0.5) - u_Stroke * 0.5;
    }

    float fill = 1.0 - smoothstep(-0.5, 0.5, d);
    float glow = u_Glow > 0.0 ? exp(-max(d, 0.0) / (u_Glow * 2.0)) * 0.6 : 0.0;
    float alpha = max(fill, glow) * vertexColor.a;
    if (alpha < 0.002) {
        discard;
    }

    vec3 rgb = vertexColor.rgb;
    // Sheen: a soft highlight over the upper half.
    float top = clamp(1.0 - texCoord0.y / max(u_Size.y, 1.0), 0.0, 1.0);
    rgb = mix(rgb, vec3(1.0), u_Sheen * 0.25 * top * top);

    fragColor = vec4(rgb, alpha) * ColorModulator;
}
