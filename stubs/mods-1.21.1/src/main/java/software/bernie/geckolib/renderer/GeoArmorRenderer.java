// Stand-in for GeckoLib 4.5 GeoArmorRenderer: the armour model drawing the geo model's bones of the worn slot, each on its part of the wearer's model, with the geo texture.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;

public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<LivingEntity> {
    private final GeoModel<T> model;
    private ItemStack stack = ItemStack.EMPTY;
    private EquipmentSlot slot;
    private HumanoidModel<?> baseModel;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0), 64, 32).bakeRoot());
        this.model = model;
    }

    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        this.stack = stack;
        this.slot = slot;
        this.baseModel = baseModel;
    }

    // like GeckoLib, draws into the frame's buffers with the geo texture, not into the vanilla armour buffer it is given
    @Override
    @SuppressWarnings("unchecked")
    public void renderToBuffer(PoseStack poseStack, VertexConsumer ignored, int packedLight, int packedOverlay, int color) {
        T animatable = (T) stack.getItem();
        Map<String, ModelPart> bones = model.getBakedModel(model.getModelResource(animatable));
        VertexConsumer buffer = Minecraft.getInstance().renderBuffers().bufferSource()
                .getBuffer(RenderType.armorCutoutNoCull(model.getTextureResource(animatable)));
        Map<String, ModelPart> followed = switch (slot) {
            case HEAD -> Map.of("armorHead", baseModel.head);
            case CHEST -> Map.of("armorBody", baseModel.body, "armorRightArm", baseModel.rightArm, "armorLeftArm", baseModel.leftArm);
            case LEGS -> Map.of("armorRightLeg", baseModel.rightLeg, "armorLeftLeg", baseModel.leftLeg);
            default -> Map.of("armorRightBoot", baseModel.rightLeg, "armorLeftBoot", baseModel.leftLeg);
        };
        // Only the slot's named bones are drawn, each at its wearer part's pose and with no
        // animation; GeckoLib draws the whole geo model, animated, and hides the other slots'
        // armour bones.
        followed.forEach((name, part) -> {
            if (!bones.containsKey(name)) return;
            poseStack.pushPose();
            part.translateAndRotate(poseStack);
            bones.get(name).render(poseStack, buffer, packedLight, packedOverlay, color);
            poseStack.popPose();
        });
    }
}
