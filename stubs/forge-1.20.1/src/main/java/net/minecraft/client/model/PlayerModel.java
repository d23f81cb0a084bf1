// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.PlayerModel (SRG names): the humanoid with the skin's overlays (jacket, sleeves, pants), wide or slim arms.
package net.minecraft.client.model;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;

    /**
     * slim is not kept, so the hand offset that Minecraft's player model adds for slim arms is
     * absent here.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    /**
     * Adds no ear or cloak parts, both of which Minecraft's player mesh includes.
     */
    public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0);
        PartDefinition root = mesh.m_171576_();
        CubeDeformation over = grow.m_171469_(0.25F);
        float arm = slim ? 3 : 4, armY = slim ? 2.5F : 2;
        part(root, "left_arm", 32, 48, false, -1, -2, -2, arm, 12, 4, grow, 5, armY);
        part(root, "right_arm", 40, 16, false, 1 - arm, -2, -2, arm, 12, 4, grow, -5, armY);
        part(root, "left_sleeve", 48, 48, false, -1, -2, -2, arm, 12, 4, over, 5, armY);
        part(root, "right_sleeve", 40, 32, false, 1 - arm, -2, -2, arm, 12, 4, over, -5, armY);
        part(root, "left_leg", 16, 48, false, -2, 0, -2, 4, 12, 4, grow, 1.9F, 12);
        part(root, "left_pants", 0, 48, false, -2, 0, -2, 4, 12, 4, over, 1.9F, 12);
        part(root, "right_pants", 0, 32, false, -2, 0, -2, 4, 12, 4, over, -1.9F, 12);
        part(root, "jacket", 16, 32, false, -4, 0, -2, 8, 12, 4, over, 0, 0);
        return mesh;
    }

    @Override
    protected List<ModelPart> parts() {
        return Stream.concat(super.parts().stream(), Stream.of(f_103376_, f_103377_, f_103374_, f_103375_, f_103378_)).toList();
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103378_.m_104315_(f_102810_);
    }
}
