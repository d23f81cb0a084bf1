// Stand-in for GeckoLib 4 (1.20.1) software.bernie.geckolib.renderer.GeoArmorRenderer: the armour model drawing the geo model's bones of the worn slot, each on its part of the wearer's model, with the geo texture.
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
    private ItemStack stack = ItemStack.f_41583_;
    private EquipmentSlot slot;
    private HumanoidModel<?> baseModel;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0), 64, 32).m_171564_());
        this.model = model;
    }

    /**
     * The entity is ignored and no animation is applied, whereas GeckoLib keeps the entity and
     * animates the bones before drawing.
     */
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        this.stack = stack;
        this.slot = slot;
        this.baseModel = baseModel;
    }

    // like GeckoLib, draws into the frame's buffers with the geo texture, not into the vanilla armour buffer it is given
    @Override
    @SuppressWarnings("unchecked")
    public void m_7695_(PoseStack poseStack, VertexConsumer ignored, int packedLight, int packedOverlay, float red, float green,
            float blue, float alpha) {
        T animatable = (T) stack.m_41720_();
        Map<String, ModelPart> bones = model.getBakedModel(model.getModelResource(animatable));
        VertexConsumer buffer = Minecraft.m_91087_().m_91269_().m_110104_().m_6299_(RenderType.m_110431_(model.getTextureResource(animatable)));
        // Bone names are fixed here; GeckoLib reads them from overridable getters that have these
        // same names as defaults.
        Map<String, ModelPart> followed = switch (slot) {
            case HEAD -> Map.of("armorHead", baseModel.f_102808_);
            case CHEST -> Map.of("armorBody", baseModel.f_102810_, "armorRightArm", baseModel.f_102811_, "armorLeftArm", baseModel.f_102812_);
            case LEGS -> Map.of("armorRightLeg", baseModel.f_102813_, "armorLeftLeg", baseModel.f_102814_);
            default -> Map.of("armorRightBoot", baseModel.f_102813_, "armorLeftBoot", baseModel.f_102814_);
        };
        followed.forEach((name, part) -> {
            if (!bones.containsKey(name)) return;
            poseStack.m_85836_();
            part.m_104299_(poseStack);
            bones.get(name).m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
            poseStack.m_85849_();
        });
    }
}
