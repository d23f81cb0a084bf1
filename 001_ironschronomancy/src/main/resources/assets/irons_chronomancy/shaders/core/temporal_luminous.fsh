#version 150

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform int SceneValid;
uniform float TemporalTime;
uniform vec2 ScreenSize;
uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

in float vertexDistance;
in vec2 texCoord0;
in vec4 vertexColor;
flat in int surface;

out vec4 fragColor;

void main() {
    vec4 glyph = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    float alpha = glyph.a;
    if (alpha < 0.004) {
        discard;
    }
    // Glow: emissive colour, premultiplied for the render type's ONE, ONE_MINUS_SRC_ALPHA blending.
    vec3 color = glyph.rgb * alpha;
    if (surface != 0 && SceneValid == 1) {
        // Fracture and veil surfaces bend the scene behind them: sample the captured scene at a shifted screen position.
        vec2 screen = gl_FragCoord.xy / ScreenSize;
        float strength = surface == 1 ? 0.012 : 0.006;
        float phase = surface == 3 ? TemporalTime * 4.0 : TemporalTime * 1.5;
        vec2 shift = vec2(sin(phase + texCoord0.y * 37.0), cos(phase * 0.8 + texCoord0.x * 41.0)) * strength;
        vec3 scene = texture(Sampler1, clamp(screen + shift, vec2(0.0), vec2(1.0))).rgb;
        color = mix(scene * alpha, color, surface == 1 ? 0.55 : 0.35) + glyph.rgb * alpha * 0.25;
    }
    if (vertexDistance > FogStart) {
        float fog = vertexDistance < FogEnd ? smoothstep(FogStart, FogEnd, vertexDistance) : 1.0;
        color = mix(color, FogColor.rgb * alpha, fog * FogColor.a);
    }
    fragColor = vec4(color, alpha);
}
