/*
 * Builds and draws a small book-shaped model hung from a belt loop. createLayer defines a "book"
 * part of nine boxes plus a rotated "belt_loop" child on a 64×32 texture. The constructor takes
 * the baked root and keeps only "book", and rendering that part also draws its child.
 */
package net.quabedex.irons_chronomancy.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.quabedex.irons_chronomancy.IronsChronomancy;

public final class GrimoireBeltModel extends Model {
    /**
     * Key for this mesh: createLayer's definition must be registered under it so the baked root
     * given to the constructor has a "book" child.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath(IronsChronomancy.MOD_ID, "grimoire_of_ages_belt"),
            "main"
    );

    private final ModelPart book;

    public GrimoireBeltModel(ModelPart root) {
        // Cutout alpha with no back-face culling, so texels are either drawn or discarded and the
        // thin boxes stay visible from both sides.
        super(RenderType::entityCutoutNoCull);
        // The name must match the one used in createLayer, or the lookup finds no part.
        this.book = root.getChild("book");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Units are model pixels. The first box is centred on the origin (x −2.25..2.25, y −3..3,
        // z −0.78..0.78). The two 5.2×6.7 slabs start at z −1.08 and 0.8 and are 0.28 deep, so
        // they sit just outside its front and back faces. Each texOffs picks the texture region
        // for the box after it.
        PartDefinition book = root.addOrReplaceChild(
                "book",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.25F, -3.0F, -0.78F, 4.5F, 6.0F, 1.56F)
                        .texOffs(16, 0).addBox(-2.6F, -3.35F, -1.08F, 5.2F, 6.7F, 0.28F)
                        .texOffs(16, 8).addBox(-2.6F, -3.35F, 0.8F, 5.2F, 6.7F, 0.28F)
                        .texOffs(34, 0).addBox(-2.78F, -3.25F, -0.92F, 0.42F, 6.5F, 1.84F)
                        .texOffs(42, 0).addBox(-2.55F, -3.42F, -1.0F, 5.05F, 0.28F, 2.0F)
                        .texOffs(42, 3).addBox(-2.55F, 3.14F, -1.0F, 5.05F, 0.28F, 2.0F)
                        .texOffs(0, 10).addBox(-0.78F, -1.35F, -1.23F, 1.56F, 2.7F, 0.14F)
                        .texOffs(8, 10).addBox(-0.48F, -0.92F, -1.37F, 0.96F, 1.84F, 0.13F)
                        .texOffs(14, 10).addBox(2.48F, -0.58F, -1.0F, 0.4F, 1.16F, 2.0F),
                PartPose.ZERO
        );
        // As a child, the loop inherits the book's pose. It is offset to (−2.15, −3.85, 0), above
        // the top-left corner, and turned 0.20 radians (about 11.5°) around Z.
        book.addOrReplaceChild(
                "belt_loop",
                CubeListBuilder.create().texOffs(24, 18)
                        .addBox(-0.34F, -1.55F, -0.22F, 0.68F, 3.1F, 0.44F),
                PartPose.offsetAndRotation(-2.15F, -3.85F, 0.0F, 0.0F, 0.0F, 0.20F)
        );
        // UV offsets above are pixels in this 64×32 space, so the texture image must use the same
        // layout.
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int packedColor) {
        // Rendering the book part draws the belt loop with it, tinted by packedColor.
        book.render(poseStack, vertexConsumer, packedLight, packedOverlay, packedColor);
    }
}
