// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.HumanoidModel: head, hat, body, arms and legs, posed from the head's turn and crouching.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public boolean crouching;
    public float swimAmount;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public static MeshDefinition createMesh(CubeDeformation grow, float y) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        part(root, "head", 0, 0, false, -4, -8, -4, 8, 8, 8, grow, 0, y);
        part(root, "hat", 32, 0, false, -4, -8, -4, 8, 8, 8, grow.extend(0.5F), 0, y);
        part(root, "body", 16, 16, false, -4, 0, -2, 8, 12, 4, grow, 0, y);
        part(root, "right_arm", 40, 16, false, -3, -2, -2, 4, 12, 4, grow, -5, 2 + y);
        part(root, "left_arm", 40, 16, true, -1, -2, -2, 4, 12, 4, grow, 5, 2 + y);
        part(root, "right_leg", 0, 16, false, -2, 0, -2, 4, 12, 4, grow, -1.9F, 12 + y);
        part(root, "left_leg", 0, 16, true, -2, 0, -2, 4, 12, 4, grow, 1.9F, 12 + y);
        return mesh;
    }

    static void part(PartDefinition root, String name, int u, int v, boolean mirror, float x, float y, float z, float width,
            float height, float depth, CubeDeformation grow, float pivotX, float pivotY) {
        CubeListBuilder cubes = CubeListBuilder.create().texOffs(u, v);
        root.addOrReplaceChild(name, (mirror ? cubes.mirror() : cubes).addBox(x, y, z, width, height, depth, grow),
                PartPose.offset(pivotX, pivotY, 0));
    }

    protected List<ModelPart> parts() { return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg); }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the head turn and crouching are posed here; limbSwing, limbSwingAmount and
        // ageInTicks are ignored. Minecraft's HumanoidModel also swings the arms and legs and
        // poses attacks, riding and swimming. The crouch values match Minecraft's only when no
        // swing has been applied first, because Minecraft adds 0.4 to the arms' xRot where this
        // code sets it.
        parts().forEach(ModelPart::resetPose);
        head.yRot = netHeadYaw * ((float) Math.PI / 180);
        head.xRot = headPitch * ((float) Math.PI / 180);
        if (crouching) {
            body.xRot = 0.5F;
            rightArm.xRot = leftArm.xRot = 0.4F;
            rightLeg.z = leftLeg.z = 4;
            rightLeg.y = leftLeg.y = 12.2F;
            head.y = 4.2F;
            body.y = 3.2F;
            rightArm.y = leftArm.y = 5.2F;
        }
        hat.copyFrom(head);
    }

    @Override
    public void copyPropertiesTo(EntityModel<T> model) {
        super.copyPropertiesTo(model);
        if (!(model instanceof HumanoidModel<T> humanoid)) return;
        humanoid.crouching = crouching;
        for (int i = 0; i < 7; i++) humanoid.parts().get(i).copyFrom(parts().get(i));
    }

    public void setAllVisible(boolean visible) { parts().forEach(part -> part.visible = visible); }

    public void translateToHand(HumanoidArm side, PoseStack poseStack) {
        (side == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        parts().forEach(part -> part.render(poseStack, buffer, packedLight, packedOverlay, color));
    }
}
