/*
 * Draws a brass clock-face halo above any player whose head slot holds the chronomancer helmet,
 * after the player model has rendered on the client. renderHalo stacks a pose on the event's pose
 * stack (height offset, bob, head yaw, a precessing tilt and a slow spin) and then emits two tori,
 * twelve hour ticks, a hub box and two hands into one cutout, no-cull buffer. Tori go through
 * torusVertex, which reads sine and cosine tables filled once in the static block; bars and the
 * box go through drawCuboid, which turns cuboid corners about Y. Every vertex ends in vertex(),
 * which unpacks the packed RGBA colour. The push and pop must bracket all drawing so later
 * rendering sees the stack unchanged.
 */
package net.quabedex.irons_chronomancy.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.quabedex.irons_chronomancy.client.model.ClockCuboidGeometry;
import net.quabedex.irons_chronomancy.registry.ModItems;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "irons_chronomancy", value = Dist.CLIENT)
public final class ChronomancerHaloRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("irons_chronomancy",
                    "textures/entity/chronomancer_halo.png");
    /**
     * Each torus is 64 segments around the ring by 8 around the tube, so 512 quads per torus.
     */
    private static final int MAJOR_SEGMENTS = 64;
    private static final int MINOR_SEGMENTS = 8;
    private static final float MAJOR_RADIUS = 0.345F;
    private static final float TUBE_RADIUS = 0.018F;

    /**
     * The tables hold one extra entry so drawTorus can read index SEGMENTS through majorIndex + 1
     * or minorIndex + 1; that entry is the angle 2π, which matches index 0 up to float rounding
     * and closes the ring without a modulo.
     */
    private static final float[] MAJOR_COS = new float[MAJOR_SEGMENTS + 1];
    private static final float[] MAJOR_SIN = new float[MAJOR_SEGMENTS + 1];
    private static final float[] MINOR_COS = new float[MINOR_SEGMENTS + 1];
    private static final float[] MINOR_SIN = new float[MINOR_SEGMENTS + 1];

    // Precompute the torus ring angles once.
    static {
        for (int index = 0; index <= MAJOR_SEGMENTS; index++) {
            MAJOR_COS[index] = (float) Math.cos(tau(index, MAJOR_SEGMENTS));
            MAJOR_SIN[index] = (float) Math.sin(tau(index, MAJOR_SEGMENTS));
        }
        for (int index = 0; index <= MINOR_SEGMENTS; index++) {
            MINOR_COS[index] = (float) Math.cos(tau(index, MINOR_SEGMENTS));
            MINOR_SIN[index] = (float) Math.sin(tau(index, MINOR_SEGMENTS));
        }
    }

    private ChronomancerHaloRenderer() {
    }

    @SubscribeEvent
    public static void renderHalo(RenderPlayerEvent.Post event) {
        if (!event.getEntity().getItemBySlot(EquipmentSlot.HEAD)
                .is(ModItems.CHRONOMANCER_HELMET.get())) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Age in fractional ticks (tickCount plus partial tick) keeps every animation smooth
        // between game ticks.
        float age = event.getEntity().tickCount + event.getPartialTick();
        // Places the halo 0.27 above the top of the bounding box; with a height of 1.8 that is
        // 2.07 above the feet. The bob swings ±0.035 with a period of 2π / 0.08 ≈ 78.5 ticks.
        double orbitY = event.getEntity().getBbHeight() + 0.27D;
        double bob = Math.sin(age * 0.08F) * 0.035D;
        // Follow the head's world yaw (as the body model turns) while keeping an independent bob.
        poseStack.translate(0.0D, orbitY + bob, 0.0D);
        // rotLerp interpolates the head yaw along the shortest way across the ±180° wrap, so the
        // halo does not spin round when the yaw crosses it.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - Mth.rotLerp(event.getPartialTick(),
                event.getEntity().yHeadRotO, event.getEntity().yHeadRot)));
        // The X tilt takes cos and the Z tilt takes sin of the same phase, so the ring leans a
        // steady 13° while the lean direction circles once every 2π / 0.045 ≈ 140 ticks. The last
        // rotation spins the ring 0.2° per tick, a full turn in 1800 ticks.
        float ringPrecession = age * 0.045F;
        poseStack.mulPose(Axis.XP.rotationDegrees((float) Math.cos(ringPrecession) * 13.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(ringPrecession) * 13.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 0.20F));

        // A no-cull render type draws both sides of each quad, so the winding order of the emitted
        // corners does not hide faces.
        VertexConsumer consumer = event.getMultiBufferSource()
                .getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The pose is read once, after all transforms, and every part of the halo is drawn with
        // it.
        PoseStack.Pose pose = poseStack.last();
        drawTorus(consumer, pose.pose(), pose.normal(), event.getPackedLight(),
                MAJOR_RADIUS, TUBE_RADIUS, rgba(184, 126, 39, 255));
        // A thinner, darker inner ring, radius 0.298 and tube 0.006, sits inside the outer rim of
        // radius 0.345.
        drawTorus(consumer, pose.pose(), pose.normal(), event.getPackedLight(),
                0.298F, 0.006F, rgba(96, 62, 23, 255));

        // Twelve hour ticks around the ring; every third one is longer and wider.
        int brass = rgba(111, 72, 27, 255);
        // Ticks are π/6 (30°) apart. Hours 0, 3, 6 and 9 start at radius 0.263 rather than 0.282
        // and have a half-depth of 0.008 rather than 0.005; all end at 0.319.
        for (int hour = 0; hour < 12; hour++) {
            boolean major = hour % 3 == 0;
            drawBar(consumer, pose.pose(), pose.normal(), event.getPackedLight(),
                    hour * (float) (Math.PI / 6.0D), major ? 0.263F : 0.282F,
                    0.319F, major ? 0.008F : 0.005F, 0.009F, brass);
        }
        // The hub is a 0.066 square, 0.026 tall, centred on the origin and drawn without rotation.
        drawBox(consumer, pose.pose(), pose.normal(), event.getPackedLight(),
                -0.033F, -0.013F, -0.033F, 0.033F, 0.013F, 0.033F,
                rgba(150, 100, 34, 255));
        // Hand angles are in radians: the minute hand starts at -0.72 and gains 0.008 per tick,
        // and the hour hand gains 0.002, four times slower. Both reach out from radius 0.
        float minuteHand = -0.72F + age * 0.008F;
        drawBar(consumer, pose.pose(), pose.normal(), event.getPackedLight(), minuteHand, 0.0F,
                0.235F, 0.011F, 0.014F, rgba(27, 103, 108, 255));
        float hourHand = 1.10F + age * 0.002F;
        drawBar(consumer, pose.pose(), pose.normal(), event.getPackedLight(), hourHand, 0.0F,
                0.165F, 0.014F, 0.017F, rgba(179, 127, 44, 255));

        poseStack.popPose();
    }

    private static void drawTorus(VertexConsumer consumer, Matrix4f pose, Matrix3f normalMatrix,
            int light, float majorRadius, float tubeRadius, int color) {
        // Each quad takes corners (i, j), (i+1, j), (i+1, j+1), (i, j+1), with UV equal to the
        // fractional index, so the texture wraps once around each direction.
        for (int majorIndex = 0; majorIndex < MAJOR_SEGMENTS; majorIndex++) {
            for (int minorIndex = 0; minorIndex < MINOR_SEGMENTS; minorIndex++) {
                torusVertex(consumer, pose, normalMatrix, light, majorIndex, minorIndex,
                        majorIndex / (float) MAJOR_SEGMENTS, minorIndex / (float) MINOR_SEGMENTS,
                        majorRadius, tubeRadius, color);
                torusVertex(consumer, pose, normalMatrix, light, majorIndex + 1, minorIndex,
                        (majorIndex + 1) / (float) MAJOR_SEGMENTS,
                        minorIndex / (float) MINOR_SEGMENTS, majorRadius, tubeRadius, color);
                torusVertex(consumer, pose, normalMatrix, light, majorIndex + 1, minorIndex + 1,
                        (majorIndex + 1) / (float) MAJOR_SEGMENTS,
                        (minorIndex + 1) / (float) MINOR_SEGMENTS, majorRadius, tubeRadius, color);
                torusVertex(consumer, pose, normalMatrix, light, majorIndex, minorIndex + 1,
                        majorIndex / (float) MAJOR_SEGMENTS,
                        (minorIndex + 1) / (float) MINOR_SEGMENTS, majorRadius, tubeRadius, color);
            }
        }
    }

    private static void torusVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normals,
            int light, int majorIndex, int minorIndex, float u, float v,
            float majorRadius, float tubeRadius, int color) {
        float majorCosine = MAJOR_COS[majorIndex];
        float majorSine = MAJOR_SIN[majorIndex];
        float minorCosine = MINOR_COS[minorIndex];
        float minorSine = MINOR_SIN[minorIndex];
        // The distance from the ring's axis is R + r·cosφ and the height is r·sinφ; the normal
        // (cosφ·cosθ, sinφ, cosφ·sinθ) has unit length. For example, minorIndex 0 gives the
        // outermost point, at R + r.
        float radius = majorRadius + tubeRadius * minorCosine;
        vertex(consumer, pose, normals, light, radius * majorCosine, tubeRadius * minorSine,
                radius * majorSine, minorCosine * majorCosine, minorSine, minorCosine * majorSine,
                u, v, color);
    }

    private static void drawBar(VertexConsumer consumer, Matrix4f pose, Matrix3f normals,
            int light, float angle, float minimumRadius, float maximumRadius,
            float halfDepth, float halfHeight, int color) {
        // The bar runs along local X from the minimum to the maximum radius, with Y as height and
        // Z as depth, and is then turned to its angle about Y.
        drawCuboid(consumer, pose, normals, light, minimumRadius, -halfHeight,
                -halfDepth, maximumRadius, halfHeight, halfDepth, (float) Math.cos(angle),
                (float) Math.sin(angle), color);
    }

    private static void drawBox(VertexConsumer consumer, Matrix4f pose, Matrix3f normals,
            int light, float minX, float minY, float minZ,
            float maxX, float maxY, float maxZ, int color) {
        drawCuboid(consumer, pose, normals, light, minX, minY, minZ, maxX, maxY, maxZ,
                1.0F, 0.0F, color);
    }

    private static void drawCuboid(VertexConsumer consumer, Matrix4f pose, Matrix3f normals,
            int light, float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
            float cos, float sin, int color) {
        // Render the cuboid, rotated about the Y axis, directly as solid faces.
        for (int face = 0; face < 6; face++) {
            float sourceNormalX = ClockCuboidGeometry.normal(face, 0);
            float sourceNormalZ = ClockCuboidGeometry.normal(face, 2);
            // Applies the same Y-axis rotation to the face normal as to the positions (x' = cos·x
            // − sin·z, z' = sin·x + cos·z), so the lighting follows the turned faces; Y is left as
            // is.
            float normalX = cos * sourceNormalX - sin * sourceNormalZ;
            float normalY = ClockCuboidGeometry.normal(face, 1);
            float normalZ = sin * sourceNormalX + cos * sourceNormalZ;
            for (int corner = 0; corner < 4; corner++) {
                int vertex = ClockCuboidGeometry.corner(face, corner);
                float x = ClockCuboidGeometry.coordinate(vertex, 0, minX, maxX);
                float y = ClockCuboidGeometry.coordinate(vertex, 1, minY, maxY);
                float z = ClockCuboidGeometry.coordinate(vertex, 2, minZ, maxZ);
                // The four corners take UVs (0,0), (0,1), (1,1), (1,0) in order, so each face maps
                // the whole texture.
                vertex(consumer, pose, normals, light,
                        cos * x - sin * z, y, sin * x + cos * z, normalX, normalY, normalZ,
                        corner >= 2 ? 1.0F : 0.0F, corner == 1 || corner == 2 ? 1.0F : 0.0F, color);
            }
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normalMatrix,
            int light, float x, float y, float z, float normalX, float normalY, float normalZ,
            float u, float v, int color) {
        // The normal goes through the pose's normal matrix here, while addVertex transforms the
        // position by the pose matrix.
        Vector3f normal = new Vector3f(normalX, normalY, normalZ).mul(normalMatrix);
        // Red sits in the top byte, so colours with red of 128 or more are negative ints; the
        // unsigned shift plus the & 0xFF mask still gives 0–255 for each channel.
        consumer.addVertex(pose, x, y, z)
                .setColor((color >>> 24) & 0xFF, (color >>> 16) & 0xFF,
                        (color >>> 8) & 0xFF, color & 0xFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(normal.x, normal.y, normal.z);
    }

    private static float tau(int index, int count) {
        // Returns index/count of a full turn in radians; for example, 16 of 64 gives π/2.
        return (float) (2.0D * Math.PI * index / count);
    }

    private static int rgba(int red, int green, int blue, int alpha) {
        return (red << 24) | (green << 16) | (blue << 8) | alpha;
    }
}
