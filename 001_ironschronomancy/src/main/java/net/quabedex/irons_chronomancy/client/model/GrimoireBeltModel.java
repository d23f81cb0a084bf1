/*
 * Client model of the grimoire worn on the belt. createLayer describes a single "book" part made
 * of stacked boxes on a 64 by 32 texture, with a "belt_loop" child. The constructor takes that
 * part from the baked root, and rendering draws only it, which carries the loop along as its
 * child. LAYER is the location under which the definition and the baked root are paired.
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
     * Resolves to irons_chronomancy:grimoire_of_ages_belt with the layer name main.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath(IronsChronomancy.MOD_ID, "grimoire_of_ages_belt"), "main");

    private final ModelPart book;

    public GrimoireBeltModel(ModelPart root) {
        super(RenderType::m_110458_);
        // This name must match the part created in createLayer.
        this.book = root.m_171324_("book");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Each texture offset is followed by one box, given as a corner and then a size. The first
        // box starts at (-2.25, -3, -0.78) with size (4.5, 6, 1.56), so it spans -2.25..2.25,
        // -3..3 and -0.78..0.78 and is centred on the part's pivot. The two boards sit just
        // outside it, at z -1.08..-0.80 and 0.80..1.08.
        PartDefinition book = root.m_171599_("book", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-2.25f, -3.0f, -0.78f, 4.5f, 6.0f, 1.56f)
                .m_171514_(16, 0) // Front board detail
                .m_171481_(-2.60f, -3.35f, -1.08f, 5.20f, 6.70f, 0.28f)
                .m_171514_(16, 8) // Back board detail
                .m_171481_(-2.60f, -3.35f, 0.80f, 5.20f, 6.70f, 0.28f)
                .m_171514_(34, 0)
                .m_171481_(-2.78f, -3.25f, -0.92f, 0.42f, 6.50f, 1.84f)
                .m_171514_(42, 0) // Top and bottom endcaps
                .m_171481_(-2.55f, -3.42f, -1.00f, 5.05f, 0.28f, 2.00f)
                .m_171514_(42, 3)
                .m_171481_(-2.55f, 3.14f, -1.00f, 5.05f, 0.28f, 2.00f)
                .m_171514_(0, 10)
                .m_171481_(-0.78f, -1.35f, -1.23f, 1.56f, 2.70f, 0.14f)
                .m_171514_(8, 10)
                .m_171481_(-0.48f, -0.92f, -1.37f, 0.96f, 1.84f, 0.13f)
                .m_171514_(14, 10)
                .m_171481_(2.48f, -0.58f, -1.00f, 0.40f, 1.16f, 2.00f),
                PartPose.f_171404_);
        // As a child of book, the loop is posed relative to the book's pivot and moves with it.
        book.m_171599_("belt_loop", CubeListBuilder.m_171558_()
                        .m_171514_(24, 18)
                        .m_171481_(-0.34f, -1.55f, -0.22f, 0.68f, 3.10f, 0.44f),
                PartPose.m_171423_(-2.15f, -3.85f, 0.0f, 0.0f, 0.0f, 0.20f));
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        // Only the book part is drawn here; the loop renders with it as its child, so it needs no
        // separate call.
        book.m_104306_(pose, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
