// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.ShaderInstance (SRG names; Forge's namespaced constructor): a core shader read from its JSON, .vsh and .fsh and compiled and linked with real GL.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.slf4j.Logger;

public class ShaderInstance {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private final String name;
    private final int programId;
    private final Map<String, Integer> samplers = new LinkedHashMap<>();
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        RenderSystem.assertOnRenderThread();
        name = location.toString();
        JsonObject json;
        try (Reader reader = provider.m_215597_(new ResourceLocation(location.m_135827_(), "shaders/core/" + location.m_135815_() + ".json"))) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Every instance compiles and then deletes its own shaders, whereas Minecraft caches
        // compiled vertex and fragment programs by name and shares them between shader instances.
        int vertex = compile(provider, json.get("vertex").getAsString(), GL20.GL_VERTEX_SHADER, ".vsh");
        int fragment = compile(provider, json.get("fragment").getAsString(), GL20.GL_FRAGMENT_SHADER, ".fsh");
        programId = GL20.glCreateProgram();
        GL20.glAttachShader(programId, vertex);
        GL20.glAttachShader(programId, fragment);
        List<String> attributes = format.m_166911_();
        for (int i = 0; i < attributes.size(); i++) GL20.glBindAttribLocation(programId, i, attributes.get(i));
        GL20.glLinkProgram(programId);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new IOException("Error encountered when linking program containing VS " + json.get("vertex").getAsString()
                    + " and FS " + json.get("fragment").getAsString() + ". Log output: " + GL20.glGetProgramInfoLog(programId));
        }
        for (JsonElement sampler : json.getAsJsonArray("samplers")) {
            String samplerName = sampler.getAsJsonObject().get("name").getAsString();
            int samplerLocation = GL20.glGetUniformLocation(programId, samplerName);
            if (samplerLocation == -1) LOGGER.warn("Shader {} could not find sampler named {} in the specified shader program.", name, samplerName);
            else samplers.put(samplerName, samplerLocation);
        }
        for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject uniform = element.getAsJsonObject();
            String uniformName = uniform.get("name").getAsString();
            float[] values = new float[uniform.get("count").getAsInt()];
            for (int i = 0; i < values.length; i++) values[i] = uniform.getAsJsonArray("values").get(i).getAsFloat();
            int uniformLocation = GL20.glGetUniformLocation(programId, uniformName);
            if (uniformLocation == -1) LOGGER.warn("Shader {} could not find uniform named {} in the specified shader program.", name, uniformName);
            else uniforms.put(uniformName, new Uniform(uniform.get("type").getAsString(), uniformLocation, values));
        }
    }

    private static int compile(ResourceProvider provider, String id, int type, String extension) throws IOException {
        ResourceLocation source = new ResourceLocation(id);
        String text;
        try (BufferedReader reader = provider.m_215597_(new ResourceLocation(source.m_135827_(), "shaders/core/" + source.m_135815_() + extension))) {
            // The source is compiled exactly as read; Minecraft's loader also resolves #moj_import
            // lines through its preprocessor first.
            text = reader.lines().collect(Collectors.joining("\n", "", "\n"));
        }
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, text);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            throw new IOException("Couldn't compile " + extension.substring(1) + " program (" + id + ") : " + GL20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public AbstractUniform m_173356_(String uniformName) {
        Uniform uniform = uniforms.get(uniformName);
        return uniform != null ? uniform : DUMMY_UNIFORM;
    }

    // Binds the program, the shader textures of RenderSystem to the samplers (SamplerN takes shader texture N), and uploads the uniforms
    public void m_173363_() {
        GL20.glUseProgram(programId);
        int unit = 0;
        for (Map.Entry<String, Integer> sampler : samplers.entrySet()) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            String samplerName = sampler.getKey();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, samplerName.startsWith("Sampler")
                    ? RenderSystem.getShaderTexture(Integer.parseInt(samplerName.substring(7))) : 0);
            GL20.glUniform1i(sampler.getValue(), unit++);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        uniforms.values().forEach(Uniform::m_85633_);
    }
}
