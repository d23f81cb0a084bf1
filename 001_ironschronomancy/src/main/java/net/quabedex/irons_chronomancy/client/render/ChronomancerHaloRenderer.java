/*
 * Draws a brass clock-like halo above any player whose head slot holds the chronomancer helmet,
 * hooked to the client-side render event that fires after each player is drawn. The handler stacks
 * bob, yaw, wobble and spin transforms, then emits two rings, twelve hour markers, a hub and two
 * hands as textured quads through one vertex helper. Ring points come from sine and cosine tables
 * filled once at class load. Cuboid faces, normals and corner order come from ClockCuboidGeometry
 * and are rotated about the vertical axis here. Colors travel as packed RGBA ints and are unpacked
 * per vertex.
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quabedex.irons_chronomancy.client.model.ClockCuboidGeometry;
import net.quabedex.irons_chronomancy.registry.ModItems;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders a small brass chronometer halo floating above the wearer's head when
 * the Chronomancer Helmet is worn.
 */
@Mod.EventBusSubscriber(modid = "irons_chronomancy", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ChronomancerHaloRenderer {
    /**
     * Every part uses this one texture and is tinted by its vertex color; a torus spreads UVs 0–1
     * across the whole ring, while each cuboid face maps the full 0–1 square.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("irons_chronomancy",
            "textures/entity/chronomancer_halo.png");

    /**
     * Steps around the ring and around the tube's cross-section, so one torus is 64 × 8 = 512
     * quads.
     */
    private static final int MAJOR_SEGMENTS = 64;
    private static final int MINOR_SEGMENTS = 8;
    private static final float MAJOR_RADIUS = 0.345F;
    private static final float TUBE_RADIUS = 0.018F;
    /**
     * Each table has one extra entry because torusVertex reads index i + 1 and j + 1, which reach
     * 64 and 8; entry 64 is angle 2π, which matches entry 0 up to float rounding and closes the
     * ring.
     */
    private static final float[] MAJOR_COS = new float[MAJOR_SEGMENTS + 1];
    private static final float[] MAJOR_SIN = new float[MAJOR_SEGMENTS + 1];
    private static final float[] MINOR_COS = new float[MINOR_SEGMENTS + 1];
    private static final float[] MINOR_SIN = new float[MINOR_SEGMENTS + 1];

    static {
        for (int i = 0; i <= MAJOR_SEGMENTS; i++) {
            MAJOR_COS[i] = (float) Math.cos(tau(i, MAJOR_SEGMENTS));
            MAJOR_SIN[i] = (float) Math.sin(tau(i, MAJOR_SEGMENTS));
        }
        for (int i = 0; i <= MINOR_SEGMENTS; i++) {
            MINOR_COS[i] = (float) Math.cos(tau(i, MINOR_SEGMENTS));
            MINOR_SIN[i] = (float) Math.sin(tau(i, MINOR_SEGMENTS));
        }
    }

    private ChronomancerHaloRenderer() {
    }

    @SubscribeEvent
    public static void renderHalo(RenderPlayerEvent.Post event) {
        // Players without the helmet return here with nothing drawn.
        if (!event.getEntity().m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.CHRONOMANCER_HELMET.get())) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Tick count plus partial tick, so every time-based motion below moves smoothly between
        // ticks.
        float age = event.getEntity().f_19797_ + event.getPartialTick();
        double y = event.getEntity().m_20206_() + 0.27D;
        // Gentle vertical bob of the whole clock.
        double bob = Math.sin(age * 0.08F) * 0.035D;
        // The halo sits 0.27 above the entity's height value; the bob swings ±0.035 with a period
        // of 2π / 0.08 ≈ 78.5 ticks.
        poseStack.m_85837_(0.0D, y + bob, 0.0D);
        // Follow the head's world yaw (as the body model turns).
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(event.getPartialTick(),
                event.getEntity().f_20886_, event.getEntity().f_20885_)));
        // The cosine and sine of one phase on two axes make a tilt of up to 13 whose direction
        // circles once every 2π / 0.045 ≈ 140 ticks; the last rotation then spins the dial by age
        // × 0.20.
        float precession = age * 0.045F;
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) Math.cos(precession) * 13.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(precession) * 13.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 0.20F));

        VertexConsumer consumer = event.getMultiBufferSource().m_6299_(RenderType.m_110458_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        // Outer brass ring (radius 0.345, tube 0.018) and a thin dark ring inside it at 0.298
        // share the same transforms.
        drawTorus(consumer, pose.m_252922_(), pose.m_252943_(), event.getPackedLight(), MAJOR_RADIUS, TUBE_RADIUS, rgba(184, 126, 39, 255));
        drawTorus(consumer, pose.m_252922_(), pose.m_252943_(), event.getPackedLight(), 0.298F, 0.006F, rgba(96, 62, 23, 255));

        int markerColor = rgba(111, 72, 27, 255);
        // Markers are π/6 apart; i = 0, 3, 6, 9 are major and start at 0.263, giving bars 0.056
        // long and 0.016 deep, against 0.037 long and 0.010 deep for the others.
        for (int i = 0; i < 12; i++) {
            boolean major = i % 3 == 0;
            drawBar(consumer, pose.m_252922_(), pose.m_252943_(), event.getPackedLight(), i * ((float) (Math.PI / 6.0D)),
                    major ? 0.263F : 0.282F, 0.319F, major ? 0.008F : 0.005F, 0.009F, markerColor);
        }

        drawBox(consumer, pose.m_252922_(), pose.m_252943_(), event.getPackedLight(), -0.033F, -0.013F, -0.033F, 0.033F, 0.013F,
                0.033F, rgba(150, 100, 34, 255));
        // Hand angles are radians, since drawBar passes them straight to cos and sin; the long
        // hand turns 0.008 per tick, four times faster than the short hand's 0.002.
        drawBar(consumer, pose.m_252922_(), pose.m_252943_(), event.getPackedLight(), -0.72F + age * 0.008F, 0.0F, 0.235F, 0.011F,
                0.014F, rgba(27, 103, 108, 255));
        drawBar(consumer, pose.m_252922_(), pose.m_252943_(), event.getPackedLight(), 1.10F + age * 0.002F, 0.0F, 0.165F, 0.014F,
                0.017F, rgba(179, 127, 44, 255));
        poseStack.m_85849_();
    }

    private static void drawTorus(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int light, float major,
            float minor, int color) {
        // Each quad is emitted as (i, j), (i+1, j), (i+1, j+1), (i, j+1), one consistent winding
        // over the whole surface.
        for (int i = 0; i < MAJOR_SEGMENTS; i++) {
            for (int j = 0; j < MINOR_SEGMENTS; j++) {
                torusVertex(consumer, matrix, normal, light, i, j, i / (float) MAJOR_SEGMENTS, j / (float) MINOR_SEGMENTS,
                        major, minor, color);
                torusVertex(consumer, matrix, normal, light, i + 1, j, (i + 1) / (float) MAJOR_SEGMENTS,
                        j / (float) MINOR_SEGMENTS, major, minor, color);
                torusVertex(consumer, matrix, normal, light, i + 1, j + 1, (i + 1) / (float) MAJOR_SEGMENTS,
                        (j + 1) / (float) MINOR_SEGMENTS, major, minor, color);
                torusVertex(consumer, matrix, normal, light, i, j + 1, i / (float) MAJOR_SEGMENTS,
                        (j + 1) / (float) MINOR_SEGMENTS, major, minor, color);
            }
        }
    }

    private static void torusVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int light, int ringIndex,
            int tubeIndex, float u, float v, float major, float minor, int color) {
        float majorCos = MAJOR_COS[ringIndex];
        float majorSin = MAJOR_SIN[ringIndex];
        float minorCos = MINOR_COS[tubeIndex];
        float minorSin = MINOR_SIN[tubeIndex];
        // dist is the distance from the ring's vertical axis; the normal is the unit direction
        // from the tube centre and does not depend on either radius. Example: ringIndex 0,
        // tubeIndex 0 on the outer ring gives position (0.363, 0, 0) and normal (1, 0, 0).
        float dist = major + minor * minorCos;
        vertex(consumer, matrix, normal, light, dist * majorCos, minor * minorSin, dist * majorSin,
                minorCos * majorCos, minorSin, minorCos * majorSin, u, v, color);
    }

    /**
     * Before rotation the bar spans x from inner to outer, y within ±halfHeight and z within
     * ±halfDepth, so it points outward along +x at angle 0.
     */
    private static void drawBar(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int light, float angle, float inner,
            float outer, float halfDepth, float halfHeight, int color) {
        // Radial bar from inner to outer, rotated by angle around the vertical axis.
        drawCuboid(consumer, matrix, normal, light, inner, -halfHeight, -halfDepth, outer, halfHeight, halfDepth,
                (float) Math.cos(angle), (float) Math.sin(angle), color);
    }

    private static void drawBox(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int light, float minX, float minY,
            float minZ, float maxX, float maxY, float maxZ, int color) {
        // Cosine 1 and sine 0 leave the box unrotated.
        drawCuboid(consumer, matrix, normal, light, minX, minY, minZ, maxX, maxY, maxZ, 1.0F, 0.0F, color);
    }

    private static void drawCuboid(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int light, float minX, float minY,
            float minZ, float maxX, float maxY, float maxZ, float cosine, float sine, int color) {
        for (int face = 0; face < 6; face++) {
            float localNX = ClockCuboidGeometry.normal(face, 0);
            float localNZ = ClockCuboidGeometry.normal(face, 2);
            // The same vertical-axis rotation is applied to normals and positions: x' = c·x − s·z,
            // z' = s·x + c·z. For angle π/2, (0.3, 0, 0) becomes (0, 0, 0.3).
            float nx = cosine * localNX - sine * localNZ;
            float ny = ClockCuboidGeometry.normal(face, 1);
            float nz = sine * localNX + cosine * localNZ;
            for (int corner = 0; corner < 4; corner++) {
                int index = ClockCuboidGeometry.corner(face, corner);
                float x = ClockCuboidGeometry.coordinate(index, 0, minX, maxX);
                float y = ClockCuboidGeometry.coordinate(index, 1, minY, maxY);
                float z = ClockCuboidGeometry.coordinate(index, 2, minZ, maxZ);
                // Corners 0 to 3 get UVs (0,0), (0,1), (1,1), (1,0).
                vertex(consumer, matrix, normal, light,
                        cosine * x - sine * z, y, sine * x + cosine * z,
                        nx, ny, nz, corner >= 2 ? 1.0F : 0.0F, corner == 1 || corner == 2 ? 1.0F : 0.0F, color);
            }
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int light, float x, float y, float z,
            float nx, float ny, float nz, float u, float v, int color) {
        // Unpacks the int from rgba, with red in the top byte and alpha in the lowest; the
        // unsigned shift keeps red from going negative when its byte is above 127.
        consumer.m_252986_(matrix, x, y, z).m_6122_(color >>> 24 & 255, color >>> 16 & 255, color >>> 8 & 255, color & 255)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, nx, ny, nz).m_5752_();
    }

    private static float tau(int value, int divisions) {
        // Gives value/divisions of a full turn in radians, e.g. tau(16, 64) = π/2.
        return (float) ((Math.PI * 2.0D) * value / divisions);
    }

    private static int rgba(int red, int green, int blue, int alpha) {
        // Each channel must be 0–255, because a larger value would spill into the next channel's
        // bits.
        return red << 24 | green << 16 | blue << 8 | alpha;
    }
}
