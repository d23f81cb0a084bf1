// Stand-in for GeckoLib 4 (1.20.1) software.bernie.geckolib.model.GeoModel: an animatable's geo model and texture; bakes the geo json's bones (pivot, box-UV cubes, y up) into parts about their pivots.
package software.bernie.geckolib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<ResourceLocation, Map<String, ModelPart>> BAKED = new HashMap<>();
    public abstract ResourceLocation getModelResource(T animatable);
    public abstract ResourceLocation getTextureResource(T animatable);
    /**
     * Parses the json from the classpath on first use and caches it for good; GeckoLib loads
     * models from resource packs at reload and only looks them up here.
     */
    public Map<String, ModelPart> getBakedModel(ResourceLocation location) { return BAKED.computeIfAbsent(location, GeoModel::bake); }

    private static Map<String, ModelPart> bake(ResourceLocation location) {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        JsonObject geometry = JsonParser.parseReader(new InputStreamReader(GeoModel.class.getClassLoader().getResourceAsStream(path)))
                .getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        MeshDefinition mesh = new MeshDefinition();
        for (JsonElement bone : geometry.getAsJsonArray("bones")) {
            float[] pivot = floats(bone.getAsJsonObject().getAsJsonArray("pivot"));
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (JsonElement element : bone.getAsJsonObject().has("cubes") ? bone.getAsJsonObject().getAsJsonArray("cubes") : new JsonArray()) {
                JsonObject cube = element.getAsJsonObject();
                float[] origin = floats(cube.getAsJsonArray("origin")), size = floats(cube.getAsJsonArray("size")), uv = floats(cube.getAsJsonArray("uv"));
                cubes.m_171514_((int) uv[0], (int) uv[1]).m_171488_(origin[0] - pivot[0], pivot[1] - origin[1] - size[1], origin[2] - pivot[2],
                        size[0], size[1], size[2], new CubeDeformation(cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0));
            }
            // Every bone is a direct child of the root at a zero pose, so json parents and
            // rotations, which GeckoLib applies, are dropped.
            mesh.m_171576_().m_171599_(bone.getAsJsonObject().get("name").getAsString(), cubes, PartPose.f_171404_);
        }
        JsonObject description = geometry.getAsJsonObject("description");
        ModelPart root = LayerDefinition.m_171565_(mesh, description.get("texture_width").getAsInt(), description.get("texture_height").getAsInt()).m_171564_();
        Map<String, ModelPart> bones = new LinkedHashMap<>();
        for (JsonElement bone : geometry.getAsJsonArray("bones")) {
            String name = bone.getAsJsonObject().get("name").getAsString();
            bones.put(name, root.m_171324_(name));
        }
        return bones;
    }

    private static float[] floats(JsonArray array) {
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsFloat();
        return values;
    }
}
