// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.HumanoidModel (SRG names): head, hat, body, arms and legs, posed from the head's turn and crouching.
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
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;
    public boolean f_102817_;
    public float f_102818_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    public static MeshDefinition m_170681_(CubeDeformation grow, float y) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        part(root, "head", 0, 0, false, -4, -8, -4, 8, 8, 8, grow, 0, y);
        part(root, "hat", 32, 0, false, -4, -8, -4, 8, 8, 8, grow.m_171469_(0.5F), 0, y);
        part(root, "body", 16, 16, false, -4, 0, -2, 8, 12, 4, grow, 0, y);
        part(root, "right_arm", 40, 16, false, -3, -2, -2, 4, 12, 4, grow, -5, 2 + y);
        part(root, "left_arm", 40, 16, true, -1, -2, -2, 4, 12, 4, grow, 5, 2 + y);
        part(root, "right_leg", 0, 16, false, -2, 0, -2, 4, 12, 4, grow, -1.9F, 12 + y);
        part(root, "left_leg", 0, 16, true, -2, 0, -2, 4, 12, 4, grow, 1.9F, 12 + y);
        return mesh;
    }

    static void part(PartDefinition root, String name, int u, int v, boolean mirror, float x, float y, float z, float width,
            float height, float depth, CubeDeformation grow, float pivotX, float pivotY) {
        CubeListBuilder cubes = CubeListBuilder.m_171558_().m_171514_(u, v);
        root.m_171599_(name, (mirror ? cubes.m_171480_() : cubes).m_171488_(x, y, z, width, height, depth, grow),
                PartPose.m_171419_(pivotX, pivotY, 0));
    }

    protected List<ModelPart> parts() { return List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_); }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Poses only the head and the crouch: limbSwing, limbSwingAmount and ageInTicks are
        // ignored, so arms and legs stay still when walking, where Minecraft's humanoid swings
        // them.
        parts().forEach(ModelPart::m_233569_);
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180);
        if (f_102817_) {
            f_102810_.f_104203_ = 0.5F;
            f_102811_.f_104203_ = f_102812_.f_104203_ = 0.4F;
            f_102813_.f_104202_ = f_102814_.f_104202_ = 4;
            f_102813_.f_104201_ = f_102814_.f_104201_ = 12.2F;
            f_102808_.f_104201_ = 4.2F;
            f_102810_.f_104201_ = 3.2F;
            f_102811_.f_104201_ = f_102812_.f_104201_ = 5.2F;
        }
        f_102809_.m_104315_(f_102808_);
    }

    /**
     * Copies the part poses and the crouch only; Minecraft's copy also carries both arm poses,
     * which this stub doesn't have.
     */
    public void m_102872_(HumanoidModel<T> model) {
        super.m_102624_(model);
        model.f_102817_ = f_102817_;
        for (int i = 0; i < 7; i++) model.parts().get(i).m_104315_(parts().get(i));
    }

    public void m_8009_(boolean visible) { parts().forEach(part -> part.f_104207_ = visible); }
    public void m_6002_(HumanoidArm side, PoseStack poseStack) { (side == HumanoidArm.LEFT ? f_102812_ : f_102811_).m_104299_(poseStack); }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green,
            float blue, float alpha) {
        parts().forEach(part -> part.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha));
    }
}
