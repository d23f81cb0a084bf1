// Stand-in for Curios 5.x (1.20.1) top.theillusivec4.curios.client.render.CuriosLayer: the player layer drawing each equipped curio through its registered renderer; added on EntityRenderersEvent.AddLayers.
package top.theillusivec4.curios.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

@Mod.EventBusSubscriber(modid = "curios", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class CuriosLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent;

    public CuriosLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        this.parent = parent;
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            renderer.m_115326_(new CuriosLayer(renderer));
        }
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every equipped stack with a renderer is drawn, with index 0 and visible true; Curios
        // skips slots whose rendering the player has turned off.
        CuriosApi.getCurios(entity).forEach((slot, stack) -> CuriosRendererRegistry.getRenderer(stack.m_41720_()).ifPresent(renderer ->
                renderer.render(stack, new SlotContext(slot, entity, 0, false, true), poseStack, parent, buffer, light, limbSwing,
                        limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch)));
    }
}
