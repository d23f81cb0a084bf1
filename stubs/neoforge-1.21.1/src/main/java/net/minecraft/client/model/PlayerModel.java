// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.PlayerModel: the humanoid with the skin's overlays (jacket, sleeves, pants), wide or slim arms.
package net.minecraft.client.model;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve, rightSleeve, leftPants, rightPants, jacket;

    /**
     * slim is not stored, so translateToHand uses the inherited arm placement for slim arms too.
     * Minecraft's PlayerModel keeps the flag and shifts a slim arm by half a pixel there.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
        jacket = root.getChild("jacket");
    }

    /**
     * No ear or cloak part is added, unlike Minecraft's player mesh.
     */
    public static MeshDefinition createMesh(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = HumanoidModel.createMesh(grow, 0);
        PartDefinition root = mesh.getRoot();
        CubeDeformation over = grow.extend(0.25F);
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
        return Stream.concat(super.parts().stream(), Stream.of(leftPants, rightPants, leftSleeve, rightSleeve, jacket)).toList();
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }
}
