// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.EntityModelSet (SRG names): the vanilla player layers and those the mods register, baked on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraftforge.client.event.EntityRenderersEvent;

import standin.forge.ForgeClient;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public ModelPart m_171103_(ModelLayerLocation location) {
        if (!roots.containsKey(location)) throw new IllegalArgumentException("No model for layer " + location);
        return roots.get(location).m_171564_();
    }

    /**
     * Holds only these four player layers plus those the mods register, so baking any other
     * vanilla layer throws, unlike Minecraft, which bakes them all.
     */
    public void m_6213_() {
        roots.put(ModelLayers.f_171162_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
        roots.put(ModelLayers.f_171166_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, true), 64, 64));
        roots.put(ModelLayers.f_171164_, LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0), 64, 32));
        roots.put(ModelLayers.f_171165_, LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1), 0), 64, 32));
        ForgeClient.postToMods(new EntityRenderersEvent.RegisterLayerDefinitions(roots));
    }
}
