/*
 * Builds and draws the glyph meshes for time-magic effects as a single particle type: each shape
 * draws its own camera-relative quads instead of the base class's single sprite. The constructor
 * and refresh read a TemporalGlyphOptions into cached target sizes and a padded bounding box, and
 * tick either expires the particle or moves it with its entity. Each render call computes the
 * camera-relative centre, culls by distance, fills per-frame fields (buffer, camera, view
 * direction, detail, arc steps, fades) and dispatches on the shape. The shape routines share one
 * mutable local frame (ox..uz), set through plane, billboard, ground or wallPlane, and emit
 * geometry through stamp, arc, line and quad3 down to vertex. The nested Provider spawns particles
 * and, for sustained shapes, refreshes a recently ticked particle with the same key instead of
 * adding a duplicate.
 */
package net.quabedex.irons_chronomancy.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleGroup;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.quabedex.irons_chronomancy.time.TemporalGlyphOptions;

/**
 * setSprite in the constructor only gives the base class a sprite; render is fully overridden and
 * writes every vertex itself, so the inherited quad drawing is never used.
 */
public final class TemporalGlyphParticle extends TextureSheetParticle {
    /**
     * A full turn in radians; it scales the seed in [0,1) to an angle and sets full-circle sweeps.
     */
    private static final double TAU = Math.PI * 2.0;
    /**
     * Colours are packed as 0xRRGGBB and split by vertex into 0..1 floats, e.g. CYAN's red byte
     * 0x29 = 41 becomes 41 / 255 ≈ 0.161.
     */
    private static final int ICE = 0xADF9FF;
    private static final int CYAN = 0x29CAD5;
    private static final int DEEP = 0x197EAD;
    private static final int GOLD = 0xF1C577;
    private static final int VIOLET = 0x958FFF;
    private static final int WHITE = 0xE7FFFF;
    /**
     * Used only as the body colour of the dilation ground streams; their ridges use ICE.
     */
    private static final int DILATION_GROUND = 0x4F4292;
    /**
     * Indices into materials, from 0 to 6. quad3 flags FRACTURE and VEIL quads as scene-sampling
     * surfaces, while STROKE, HALO, RIBBON, DIAL and SHARD quads get surface 0.
     */
    private static final int STROKE = 0;
    private static final int HALO = 1;
    private static final int RIBBON = 2;
    private static final int VEIL = 3;
    private static final int DIAL = 4;
    private static final int SHARD = 5;
    private static final int FRACTURE = 6;
    /**
     * The three curved plates of the stopped field, drawn in this order by field with falling
     * alphas 0.62, 0.42 and 0.30; each row is one StasisPlate in its component order.
     */
    private static final StasisPlate[] STASIS_PLATES = new StasisPlate[] {
        new StasisPlate(
            0.10, 1.040, 0.070, 1.080, 0.190,
            0.000, 0.320, 0.840, 0.080,
            1.000, 0.810, 0.240, 1.000,
            0.230, 0.180, 0.620, 0.580
        ),
        new StasisPlate(
            2.350, 0.620, 0.180, 0.920, -0.140,
            0.000, 0.170, 0.910, 0.000,
            0.700, 0.900, 0.130, 1.000,
            0.520, 0.120, 0.930, 0.590
        ),
        new StasisPlate(
            4.450, 0.380, 0.240, 0.740, 0.100,
            0.150, 0.100, 1.000, 0.000,
            0.880, 1.000, 0.000, 0.790,
            0.730, 0.220, 0.350, 0.620
        )
    };

    /**
     * Maps a unit square (u, v) onto a patch of the field's sphere. The corners a, b, c, d define
     * a bilinear quad in that square, azimuth, width and lean set the longitude, bottom and top
     * set the latitude in radians, and the texture fields pick a sub-rectangle of the FRACTURE
     * sprite.
     */
    private record StasisPlate(
        double azimuth, double width, double bottom, double top, double lean,
        double ax, double ay, double bx, double by,
        double cx, double cy, double dx, double dy,
        double textureU0, double textureV0, double textureU1, double textureV1
    ) {
        /**
         * Bilinear blend of the x corner values: the bottom edge runs a to b, the top edge runs d
         * to c, and v mixes them. For plate 0 at u = 1, v = 0 this gives bx = 0.84.
         */
        double horizontal(double u, double v) {
            return (ax + (bx - ax) * u) * (1.0 - v) + (dx + (cx - dx) * u) * v;
        }

        /**
         * The same bilinear blend for the y corner values; for plate 0 at u = 0, v = 0 it gives ay
         * = 0.32.
         */
        double vertical(double u, double v) {
            return (ay + (by - ay) * u) * (1.0 - v) + (dy + (cy - dy) * u) * v;
        }

        /**
         * The horizontal term spreads the patch across width radians, and lean shears it by how
         * far the vertical term is from 0.5. Plate 0 at u = 0, v = 0: 0.10 + 1.04 × 0 + 0.19 ×
         * (0.32 − 0.5) ≈ 0.066 rad before the seed angle is added.
         */
        double longitude(double u, double v) {
            return azimuth + width * horizontal(u, v) + lean * (vertical(u, v) - 0.5);
        }

        /**
         * Latitude grows linearly from bottom to top with the vertical term; plate 0 at u = 0, v =
         * 0 gives 0.070 + 1.010 × 0.32 ≈ 0.393 rad.
         */
        double latitude(double u, double v) {
            return bottom + (top - bottom) * vertical(u, v);
        }
    }

    /**
     * Two shared groups, limit 32 for FIELD and WALL particles and 64 for all other shapes; the
     * particle engine caps how many live particles share a group, so many accents cannot crowd out
     * boundaries.
     */
    private static final Optional<ParticleGroup> BOUNDARIES = Optional.of(new ParticleGroup(32));
    private static final Optional<ParticleGroup> ACCENTS = Optional.of(new ParticleGroup(64));
    /**
     * One sprite per material index, filled once in the constructor and read by every drawing
     * routine.
     */
    private final TextureAtlasSprite[] materials = new TextureAtlasSprite[7];
    private TemporalGlyphOptions options;
    private final boolean boundary;
    /**
     * 0, 1 or 2 for MINIMAL, DECREASED and full particle settings; set at construction and
     * recomputed at the start of every render.
     */
    private int detail;
    /**
     * Fallback target size used until an entity is found; cacheTarget overwrites both with the
     * entity's box and keeps the previous values while the entity is missing.
     */
    private double targetWidth = 0.60;
    private double targetHeight = 1.80;
    /**
     * Padding added around the segment from the position to the position plus (dx, dy, dz); it
     * feeds both the bounding box and the distance cull in render.
     */
    private double boundsRadius;
    /**
     * Long.MIN_VALUE means the particle has not ticked yet, and the Provider then ages it by
     * createdAt.
     */
    private long lastTickTime = Long.MIN_VALUE;
    private final long createdAt;

    /**
     * Non-null only while render runs; the finally block and the early returns clear them so no
     * consumer or camera is held between frames.
     */
    private VertexConsumer buffer;
    private Camera camera;
    /**
     * The current local frame: origin (ox, oy, oz), right (rx, ry, rz) and up (ux, uy, uz). plane
     * writes it, and stamp, arc, planeLine, planeGlow, the facet helpers and the ripple arcs map
     * 2D plane coordinates through whatever frame was set last, so each frame call must precede
     * the drawing that relies on it.
     */
    private double ox;
    private double oy;
    private double oz;
    private double rx;
    private double ry;
    private double rz;
    private double ux;
    private double uy;
    private double uz;
    /**
     * Interpolated particle position minus the camera eye; all vertices are emitted in these
     * camera-relative coordinates, so the camera sits at the origin.
     */
    private double cx;
    private double cy;
    private double cz;
    /**
     * Camera look vector; the dot product of a camera-relative point with it gives that point's
     * depth in front of the eye.
     */
    private double viewFx;
    private double viewFy;
    private double viewFz;
    /**
     * True when the effect follows the camera's own entity and the camera is not detached, that
     * is, first-person self view.
     */
    private boolean selfFirstPerson;
    private double time;
    /**
     * Age over lifetime, clamped to 0..1; decay curves and expanding radii are driven by it.
     */
    private double progress;
    /**
     * fade is the main opacity, and decorFade is the same value cut to 10% in first-person self
     * view; aura later overwrites decorFade with its own fade.
     */
    private float fade;
    private float decorFade;
    /**
     * Both stay 0 except for a FIELD with negative secondary; render reads 0 as "fade out over 2
     * ticks at the end of lifetime".
     */
    private int dilationEndWindow;
    private int dilationEndAge;
    /**
     * Segments per full turn for arc and wallRippleArc: 16, 32 or 48 by detail, halved beyond 32
     * blocks but never below 16.
     */
    private int steps;
    /**
     * A pseudo-random value in [0,1) fixed by the spawn position; it rotates and scatters the
     * glyph layouts so neighbouring effects differ.
     */
    private final double seed;

    /**
     * The options must be stored before updateDilationEndWindow and cacheTarget read them, and
     * cacheTarget must run before updateBounds because it sets boundsRadius.
     */
    private TemporalGlyphParticle(
        ClientLevel level,
        double x,
        double y,
        double z,
        TemporalGlyphOptions options,
        SpriteSet sprites,
        ParticleStatus detail
    ) {
        super(level, x, y, z);
        this.options = options;
        updateDilationEndWindow(options);
        this.createdAt = level.getGameTime();
        // Only FIELD and WALL count as boundaries, and that picks the particle group.
        this.boundary = options.shape() == TemporalGlyphOptions.FIELD || options.shape() == TemporalGlyphOptions.WALL;
        // Maps the particle setting to 0, 1 or 2; render repeats this every frame, so a settings
        // change applies without respawning.
        this.detail = detail == ParticleStatus.MINIMAL ? 0 : detail == ParticleStatus.DECREASED ? 1 : 2;
        // A fresh particle lives options.ticks() ticks; refresh later extends this from the
        // current age.
        this.lifetime = options.ticks();
        this.hasPhysics = false;
        this.gravity = 0.0F;
        // A sine-based hash of the position: the large multiplier spreads nearby positions apart,
        // and fraction keeps the part in [0,1). The same position always yields the same seed, so
        // a respawn at the same spot keeps its layout.
        this.seed = fraction(Math.sin(x * 12.9898 + z * 78.233 + y * 4.719) * 43758.5453);
        // Requests sprite i of 7 by the ratio i / 6 across the set, filling materials[0..6].
        for (var i = 0; i < this.materials.length; i++)
            this.materials[i] = sprites.get(i, this.materials.length - 1);
        // The base class needs a sprite even though the own render never draws it.
        this.setSprite(this.materials[STROKE]);
        // Reads the target entity's size first, because the bounds radius depends on it.
        cacheTarget();
        updateBounds();
    }

    /**
     * Sustained shapes are kept alive by repeated spawns: they fade in and out by ticks instead of
     * decaying with progress, and the Provider deduplicates them by key.
     */
    private static boolean sustained(int shape) {
        return shape == TemporalGlyphOptions.FIELD
            || shape == TemporalGlyphOptions.WALL
            || shape == TemporalGlyphOptions.MARK
            || shape == TemporalGlyphOptions.AURA
            || shape == TemporalGlyphOptions.FROZEN
            || shape == TemporalGlyphOptions.ANCHOR
            || shape == TemporalGlyphOptions.DEBT_BORROW
            || shape == TemporalGlyphOptions.DEBT_REPAY;
    }

    /**
     * Only a FIELD with negative secondary is a dilation field. The current window and end age are
     * passed to the timing helper together with the new ticks and phase so they can be carried
     * across refreshes; any other shape resets both to 0.
     */
    private void updateDilationEndWindow(TemporalGlyphOptions next) {
        var dilation = next.shape() == TemporalGlyphOptions.FIELD && next.secondary() < 0.0F;
        this.dilationEndWindow = dilation
            ? TemporalGlyphTiming.nextDilationEndWindow(
                this.dilationEndWindow,
                next.ticks(),
                next.phase()
            )
            : 0;
        this.dilationEndAge = dilation
            ? TemporalGlyphTiming.nextDilationEndAge(
                this.dilationEndAge,
                this.age,
                next.ticks(),
                next.phase()
            )
            : 0;
    }

    /**
     * Runs when the Provider reuses a sustained particle: lifetime moves to the current age plus
     * the new tick count, e.g. age 40 with 5 ticks gives lifetime 45, and the target size and
     * bounds are rebuilt from the new options.
     */
    private void refresh(TemporalGlyphOptions next) {
        updateDilationEndWindow(next);
        this.options = next;
        this.lifetime = this.age + next.ticks();
        cacheTarget();
        updateBounds();
    }

    /**
     * A negative entityId means no target, and an entity that is not found keeps the last cached
     * size.
     */
    private void cacheTarget() {
        if (this.options.entityId() >= 0) {
            var entity = this.level.getEntity(this.options.entityId());
            if (entity != null) {
                this.targetWidth = entity.getBbWidth();
                this.targetHeight = entity.getBbHeight();
            }
        }

        // The larger of scale and |secondary|, widened by 12% plus one block, e.g. scale 2 and
        // secondary −3 give 3 × 1.12 + 1 = 4.36.
        this.boundsRadius = Math.max(this.options.scale(), Math.abs(this.options.secondary())) * 1.12 + 1.0;
        // An entity-bound effect adds the larger of the target's width and height, because render
        // and tick draw it around the entity.
        if (this.options.entityId() >= 0)
            this.boundsRadius += Math.max(this.targetWidth, this.targetHeight);
        else if (this.options.shape() == TemporalGlyphOptions.REWIND
            && this.options.dx() * this.options.dx()
                + this.options.dy() * this.options.dy()
                + this.options.dz() * this.options.dz() < 0.0001) {
            // A stationary REWIND with no entity draws fragments at radius scale + 0.38·width +
            // 0.20 with half-size (0.32, 0.43·height), so the radius must reach them. For scale 1,
            // width 0.6, height 1.8: 1 + 0.228 + 0.20 + 0.18 + hypot(0.32, 0.774) + 0.04 ≈ 2.49.
            var height = Math.max(0.70, Math.min(2.20, this.targetHeight));
            this.boundsRadius = Math.max(
                this.boundsRadius,
                this.options.scale() + this.targetWidth * 0.38 + 0.20
                    + height * 0.10 + Math.hypot(0.32, height * 0.43) + 0.04
            );
        }

        // Every stationary REWIND, with or without an entity, also covers its ground arc of radius
        // max(0.48, 1.25·scale) plus half of that ribbon's 0.14 width.
        if (this.options.shape() == TemporalGlyphOptions.REWIND
            && this.options.dx() * this.options.dx()
                + this.options.dy() * this.options.dy()
                + this.options.dz() * this.options.dz() < 0.0001)
            this.boundsRadius = Math.max(this.boundsRadius, Math.max(0.48, this.options.scale() * 1.25) + 0.07);
    }

    /**
     * The box spans both ends of the path, padded on every side, e.g. x = 10, dx = −4, radius 2
     * gives 4..12 on x.
     */
    private void updateBounds() {
        setBoundingBox(new AABB(
            Math.min(this.x, this.x + this.options.dx()) - this.boundsRadius,
            Math.min(this.y, this.y + this.options.dy()) - this.boundsRadius,
            Math.min(this.z, this.z + this.options.dz()) - this.boundsRadius,
            Math.max(this.x, this.x + this.options.dx()) + this.boundsRadius,
            Math.max(this.y, this.y + this.options.dy()) + this.boundsRadius,
            Math.max(this.z, this.z + this.options.dz()) + this.boundsRadius
        ));
    }

    @Override
    public void tick() {
        // Previous positions are kept so that render can interpolate between the last two ticks.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Stored before the expiry check, so the Provider sees a fresh tick time even on the final
        // tick.
        this.lastTickTime = this.level.getGameTime();
        // The age is incremented first, so a lifetime of 1 removes the particle on its first tick.
        if (++this.age >= this.lifetime) {
            remove();
            return;
        }
        if (this.options.entityId() >= 0) {
            var entity = this.level.getEntity(this.options.entityId());
            // The effect ends with its target: a missing or removed entity, or a living entity
            // that has died.
            if (entity == null || entity.isRemoved() || entity instanceof LivingEntity living && !living.isAlive())
                remove();
            else {
                // Centres the effect at 55% of the entity's height and rebuilds the size and
                // bounds each tick, since the entity can move or change size.
                setPos(entity.getX(), entity.getY() + entity.getBbHeight() * 0.55, entity.getZ());
                cacheTarget();
                updateBounds();
            }
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return TemporalParticleRenderType.INSTANCE;
    }

    @Override
    public Optional<ParticleGroup> getParticleGroup() {
        // Routes the particle into the group chosen by boundary at construction.
        return this.boundary ? BOUNDARIES : ACCENTS;
    }

    @Override
    public void render(VertexConsumer out, Camera view, float partialTick) {
        var eye = view.getPosition();
        // Interpolates with partialTick and subtracts the eye, so everything below works with the
        // camera at the origin.
        this.cx = Mth.lerp(partialTick, this.xo, this.x) - eye.x;
        this.cy = Mth.lerp(partialTick, this.yo, this.y) - eye.y;
        this.cz = Mth.lerp(partialTick, this.zo, this.z) - eye.z;
        // Per-axis distance from the eye to the padded path box, zero when the eye is inside on
        // that axis. cx = 10, dx = 0, radius 2 gives max(8, 0, −12) = 8; cx = −10 gives max(−12,
        // 0, 8) = 8.
        var nearX = Math.max(Math.max(
            Math.min(this.cx, this.cx + this.options.dx()) - this.boundsRadius,
            0.0
        ), -Math.max(this.cx, this.cx + this.options.dx()) - this.boundsRadius);
        var nearY = Math.max(Math.max(
            Math.min(this.cy, this.cy + this.options.dy()) - this.boundsRadius,
            0.0
        ), -Math.max(this.cy, this.cy + this.options.dy()) - this.boundsRadius);
        var nearZ = Math.max(Math.max(
            Math.min(this.cz, this.cz + this.options.dz()) - this.boundsRadius,
            0.0
        ), -Math.max(this.cz, this.cz + this.options.dz()) - this.boundsRadius);
        // Squared distance to the box; beyond 128 blocks nothing is drawn and the fields are left
        // untouched.
        var distance2 = nearX * nearX + nearY * nearY + nearZ * nearZ;
        if (distance2 > 128.0 * 128.0)
            return;
        this.buffer = out;
        this.camera = view;
        var forward = view.getLookVector();
        this.viewFx = forward.x();
        this.viewFy = forward.y();
        this.viewFz = forward.z();
        // The camera must be attached to the same entity id and not detached, so third-person
        // views still draw the full aura.
        this.selfFirstPerson = this.options.entityId() >= 0
            && view.getEntity() != null
            && this.options.entityId() == view.getEntity().getId()
            && !view.isDetached();
        // The current particle setting is read every frame, overriding the value taken at
        // construction.
        var currentDetail = Minecraft.getInstance().options.particles().get();
        this.detail = currentDetail == ParticleStatus.MINIMAL ? 0 : currentDetail == ParticleStatus.DECREASED ? 1 : 2;
        this.steps = this.detail == 0 ? 16 : this.detail == 1 ? 32 : 48;
        // Far effects use half as many arc segments: 48 becomes 24, and 16 stays 16 because of the
        // max.
        if (distance2 > 32.0 * 32.0)
            this.steps = Math.max(16, this.steps / 2);
        // At minimal detail only the local player's own aura draws. This early return happens
        // before the try, so the buffer and camera are cleared here by hand.
        if (this.detail == 0 && this.options.shape() == TemporalGlyphOptions.AURA
            && !this.selfFirstPerson) {
            this.buffer = null;
            this.camera = null;
            return;
        }

        // A fractional age with the partial tick, so the fades move smoothly between ticks.
        var age = this.age + partialTick;
        // E.g. age 10.5 over lifetime 20 gives 0.525; Math.max guards against a lifetime of 0.
        this.progress = Mth.clamp(age / Math.max(1, this.lifetime), 0.0F, 1.0F);
        this.time = this.level.getGameTime() + partialTick;
        // A positive dilation end age can end the visible fade before the lifetime runs out.
        var endAge = this.dilationEndAge > 0 ? Math.min(this.lifetime, this.dilationEndAge) : this.lifetime;
        var endWindow = this.dilationEndWindow > 0 ? this.dilationEndWindow : 2.0;
        // Sustained shapes fade in over 3 ticks and out over the end window, e.g. age 1.5 gives
        // smooth(0.5) = 0.5; other shapes decay as (1 − progress)^0.8, e.g. progress 0.5 gives
        // about 0.57.
        this.fade = sustained(this.options.shape())
            ? (float) (smooth(age / 3.0) * smooth((endAge - age) / endWindow))
            : (float) Math.pow(1.0 - this.progress, 0.8);
        this.decorFade = this.fade;
        // Decorations around one's own body are cut to 10% in first person so they do not cover
        // the view.
        if (this.selfFirstPerson)
            this.decorFade *= 0.10F;
        // The finally clears the per-frame references even when a shape routine throws.
        try {
            switch (this.options.shape()) {
                // A non-negative secondary selects the stopped field, and a negative one the
                // dilation field.
                case TemporalGlyphOptions.FIELD -> field(this.options.secondary() >= 0.0F);
                case TemporalGlyphOptions.WALL -> wall();
                case TemporalGlyphOptions.PULSE -> pulse();
                case TemporalGlyphOptions.REWIND -> rewind();
                case TemporalGlyphOptions.MARK -> mark(false);
                case TemporalGlyphOptions.RUPTURE -> rupture(this.options.scale(), false);
                case TemporalGlyphOptions.STEP -> step();
                case TemporalGlyphOptions.AURA -> aura(false, false);
                case TemporalGlyphOptions.FROZEN -> frozen();
                case TemporalGlyphOptions.BOLT -> bolt();
                case TemporalGlyphOptions.ANCHOR -> anchor();
                case TemporalGlyphOptions.PARADOX_HIT -> mark(true);
                case TemporalGlyphOptions.DEBT_BORROW -> aura(true, false);
                case TemporalGlyphOptions.DEBT_REPAY -> aura(false, true);
                case TemporalGlyphOptions.WALL_RIPPLE -> wallRipple();
                // Shapes without a case draw nothing.
                default -> {
                }
            }
        } finally {
            this.buffer = null;
            this.camera = null;
        }
    }

    /**
     * The stopped variant draws three textured plates, their bright edges and fixed ground arcs;
     * the dilation variant draws three flowing bands and their ground footprint. Both end with
     * scattered fragments.
     */
    private void field(boolean stopped) {
        var r = this.options.scale();
        if (stopped) {
            // Plates come before their edge lines so the edges are written over them in the
            // buffer.
            stasisPlate(r, STASIS_PLATES[0], 0.62F * this.fade);
            stasisPlate(r, STASIS_PLATES[1], 0.42F * this.fade);
            stasisPlate(r, STASIS_PLATES[2], 0.30F * this.fade);
            stasisEdge(r, STASIS_PLATES[0], 0.00, 0.10, 0.00, 0.48, 0.062, ICE, 0.74F * this.fade);
            stasisEdge(r, STASIS_PLATES[0], 0.00, 0.57, 0.00, 0.86, 0.046, ICE, 0.58F * this.fade);
            stasisEdge(r, STASIS_PLATES[1], 0.06, 1.00, 0.38, 1.00, 0.034, ICE, 0.34F * this.fade);
            stasisEdge(r, STASIS_PLATES[0], 0.56, 1.00, 0.70, 1.00, 0.040, GOLD, 0.36F * this.fade);
        } else {
            // The bands drift slowly, at 0.011 rad per tick, from a seed-based start angle; the
            // 2.34 and 4.62 offsets spread the three bands around the circle.
            var phase = this.time * 0.011 + this.seed * TAU;
            flowingBand(r, phase, 0.34, 0.26, 4.35, VIOLET, 0.82F * this.fade, 0.96F * this.fade);
            flowingBand(r, phase + 2.34, 0.49, 0.13, 2.80, VIOLET, 0.53F * this.fade, 0.45F * this.fade);
            flowingBand(r, phase + 4.62, 0.77, 0.085, 2.15, VIOLET, 0.42F * this.fade, 0.24F * this.fade);
        }

        if (stopped) {
            // Stopped ground arcs use only the seed angle, so they stay still.
            var phase = this.seed * TAU;
            stasisGroundArc(r, phase - 0.02, 1.40, 0.095, 0.460F * this.fade);
            stasisGroundArc(r, phase + 2.23, 1.08, 0.085, 0.360F * this.fade);
            stasisGroundArc(r, phase + 4.33, 0.72, 0.070, 0.280F * this.fade);
        } else {
            dilationFootprint(r);
        }

        // Fewer fragments for a stopped field: 2, 3 or 4 against 4, 8 or 12 by detail.
        var fragments = stopped
            ? this.detail == 0 ? 2 : this.detail == 1 ? 3 : 4
            : this.detail == 0 ? 4 : this.detail == 1 ? 8 : 12;
        for (var i = 0; i < fragments; i++) {
            // Each fragment steps a fixed angle further around from the seed direction, so
            // successive fragments spread around the sphere without lining up.
            var az = this.seed * TAU + i * 2.399963;
            // The latitude is 0.05 plus a hashed fraction times 0.96 rad; in dilation it also bobs
            // by up to 0.055 rad over time.
            var lat = 0.05 + 0.96 * fraction(i * 0.381966 + this.seed);
            if (!stopped)
                lat += 0.055 * Math.sin(this.time * 0.022 + i * 0.618);
            // Spherical placement: the horizontal ring radius shrinks with cos(lat) and the height
            // is r·sin(lat), so fragments lie on a sphere of radius r.
            var rr = r * Math.cos(lat);
            var px = this.cx + Math.sin(az) * rr;
            var py = this.cy + Math.sin(lat) * r;
            var pz = this.cz + Math.cos(az) * rr;
            // Each fragment gets its own camera-facing frame centred on it, so stamp is called
            // with a zero offset.
            billboard(px, py, pz, false);
            // Every fourth fragment is larger and gold, e.g. indices 0, 4 and 8.
            var size = i % 4 == 0 ? 0.20 : 0.11;
            stamp(
                SHARD,
                0,
                0,
                size,
                size * (stopped ? 1.90 : 2.70),
                az,
                i % 4 == 0 ? GOLD : ICE,
                (stopped ? 0.44F : 0.74F) * this.fade * nearFade(px, py, pz, 0.35, 1.3)
            );
        }
    }

    /**
     * Tessellates one plate into a vertical-by-horizontal grid, 8 × 6 = 48 quads at full detail
     * and 6 × 4 = 24 otherwise, and returns early when almost transparent.
     */
    private void stasisPlate(double radius, StasisPlate plate, float alpha) {
        if (alpha <= 0.001F)
            return;
        var vertical = this.detail == 2 ? 8 : 6;
        var horizontal = this.detail == 2 ? 6 : 4;
        // stasisVertex writes to vertex directly with surface 1 and skips quad3, so the scene
        // texture has to be requested here.
        TemporalParticleRenderType.requireSceneTexture();
        // Each cell emits its corners in the order (u0,v0), (u1,v0), (u1,v1), (u0,v1), matching
        // quad3's winding.
        for (var j = 0; j < vertical; j++) {
            for (var i = 0; i < horizontal; i++) {
                var v0 = j / (double) vertical;
                var v1 = (j + 1) / (double) vertical;
                var u0 = i / (double) horizontal;
                var u1 = (i + 1) / (double) horizontal;
                stasisVertex(radius, plate, u0, v0, alpha);
                stasisVertex(radius, plate, u1, v0, alpha);
                stasisVertex(radius, plate, u1, v1, alpha);
                stasisVertex(radius, plate, u0, v1, alpha);
            }
        }
    }

    /**
     * Maps a plate's (u, v) to a point on the field sphere and a texel inside the plate's
     * sub-rectangle of the FRACTURE sprite, then writes it as surface 1 in DEEP.
     */
    private void stasisVertex(double radius, StasisPlate plate, double u, double v, float alpha) {
        var az = this.seed * TAU + plate.longitude(u, v);
        var lat = plate.latitude(u, v);
        var ring = radius * Math.cos(lat);
        var material = this.materials[FRACTURE];
        var tu = plate.textureU0 + (plate.textureU1 - plate.textureU0) * u;
        var tv = plate.textureV0 + (plate.textureV1 - plate.textureV0) * v;
        var textureU = material.getU0() + (material.getU1() - material.getU0()) * (float) tu;
        var textureV = material.getV0() + (material.getV1() - material.getV0()) * (float) tv;
        var px = this.cx + Math.sin(az) * ring;
        var py = this.cy + radius * Math.sin(lat);
        var pz = this.cz + Math.cos(az) * ring;
        // Fades vertices that are very near the eye or close to or behind the camera plane.
        var close = nearFade(px, py, pz, 0.25, 1.2) * frontFade(px, py, pz, 0.12, 0.85);
        vertex(px, py, pz, textureU, textureV, DEEP, alpha * close, 1);
    }

    /**
     * Draws a tapered line from plate point (ua, va) to (ub, vb), split into 8 segments at full
     * detail and 4 otherwise so that it follows the sphere's curve.
     */
    private void stasisEdge(
        double radius,
        StasisPlate plate,
        double ua,
        double va,
        double ub,
        double vb,
        double width,
        int color,
        float alpha
    ) {
        var count = this.detail == 2 ? 8 : 4;
        for (var i = 0; i < count; i++) {
            var t0 = i / (double) count;
            var t1 = (i + 1) / (double) count;
            var u0 = ua + (ub - ua) * t0;
            var v0 = va + (vb - va) * t0;
            var u1 = ua + (ub - ua) * t1;
            var v1 = va + (vb - va) * t1;
            var a0 = this.seed * TAU + plate.longitude(u0, v0);
            var p0 = plate.latitude(u0, v0);
            var a1 = this.seed * TAU + plate.longitude(u1, v1);
            var p1 = plate.latitude(u1, v1);
            // The taper is sin(π · midpoint), so the ends are thin and the middle is full; with 4
            // segments the first gets sin(π/8) ≈ 0.38.
            var taper = (float) Math.sin(Math.PI * (t0 + t1) * 0.5);
            var ax = this.cx + Math.sin(a0) * radius * Math.cos(p0);
            var ay = this.cy + radius * Math.sin(p0);
            var az = this.cz + Math.cos(a0) * radius * Math.cos(p0);
            var bx = this.cx + Math.sin(a1) * radius * Math.cos(p1);
            var by = this.cy + radius * Math.sin(p1);
            var bz = this.cz + Math.cos(a1) * radius * Math.cos(p1);
            var mx = (ax + bx) * 0.5;
            var my = (ay + by) * 0.5;
            var mz = (az + bz) * 0.5;
            // The fade is measured at the segment midpoint, so each segment fades as a whole.
            var close = nearFade(mx, my, mz, 0.25, 1.2) * frontFade(mx, my, mz, 0.12, 0.85);
            line(ax, ay, az, bx, by, bz, width, color, alpha * taper * close, STROKE, 0, 1);
        }
    }

    /**
     * A flat arc near the base of the stopped field. The segment count scales with the swept
     * angle, e.g. full detail with a 1.40 rad sweep gives ceil(64 × 1.40 / 2π) = 15 segments, at
     * least 4.
     */
    private void stasisGroundArc(double radius, double phase, double sweep, double width, float alpha) {
        if (radius <= 0.001 || alpha <= 0.001F)
            return;
        var resolution = this.detail == 2 ? 64 : this.detail == 1 ? 48 : 32;
        var count = Math.max(4, (int) Math.ceil(resolution * sweep / TAU));
        for (var i = 0; i < count; i++) {
            var u0 = i / (double) count;
            var u1 = (i + 1) / (double) count;
            stasisGroundVertex(radius, phase, sweep, width, u0, 0.0, alpha);
            stasisGroundVertex(radius, phase, sweep, width, u1, 0.0, alpha);
            stasisGroundVertex(radius, phase, sweep, width, u1, 1.0, alpha);
            stasisGroundVertex(radius, phase, sweep, width, u0, 1.0, alpha);
        }
    }

    private void stasisGroundVertex(
        double radius,
        double phase,
        double sweep,
        double width,
        double u,
        double v,
        float alpha
    ) {
        var az = phase + sweep * u;
        // v = 1 lies on the radius and v = 0 is indented by at most 3% of the radius, bulging most
        // mid-arc; radius 5, width 0.095 at u = 0.5 gives 5 − 0.095 = 4.905.
        var radial = radius - Math.min(width, radius * 0.03) * (1.0 - v) * (0.5 + 0.5 * Math.sin(Math.PI * u));
        var px = this.cx + Math.sin(az) * radial;
        // Raised 0.085 above the particle centre.
        var py = this.cy + 0.085;
        var pz = this.cz + Math.cos(az) * radial;
        // The arc fades in over its first 10% and out over its last 15%.
        var ends = (float) (smooth(u / 0.10) * smooth((1.0 - u) / 0.15));
        var close = nearFade(px, py, pz, 0.18, 0.95) * frontFade(px, py, pz, 0.12, 0.65);
        var material = this.materials[STROKE];
        // The STROKE sprite is stretched along the arc, with u following the sweep.
        var tu = material.getU0() + (material.getU1() - material.getU0()) * (float) u;
        var tv = material.getV0() + (material.getV1() - material.getV0()) * (float) v;
        vertex(px, py, pz, tu, tv, ICE, alpha * ends * close, 0);
    }

    /**
     * Per column it emits three body rows and one ridge quad, so full detail gives 32 × 4 = 128
     * quads per band.
     */
    private void flowingBand(
        double radius,
        double phase,
        double latitude,
        double halfHeight,
        double sweep,
        int color,
        float alpha,
        float edgeAlpha
    ) {
        if (alpha <= 0.001F)
            return;
        var count = this.detail == 2 ? 32 : this.detail == 1 ? 24 : 16;
        // flowVertex calls vertex directly, so the scene texture is requested here for the VEIL
        // body quads.
        TemporalParticleRenderType.requireSceneTexture();
        for (var i = 0; i < count; i++) {
            var u0 = i / (double) count;
            var u1 = (i + 1) / (double) count;
            for (var row = 0; row < 3; row++) {
                var v0 = row / 3.0;
                var v1 = (row + 1) / 3.0;
                flowVertex(radius, phase, latitude, halfHeight, sweep, u0, v0, false, color, alpha);
                flowVertex(radius, phase, latitude, halfHeight, sweep, u1, v0, false, color, alpha);
                flowVertex(radius, phase, latitude, halfHeight, sweep, u1, v1, false, color, alpha);
                flowVertex(radius, phase, latitude, halfHeight, sweep, u0, v1, false, color, alpha);
            }
            // The ridge is a thin ICE strip drawn over the body using the separate edgeAlpha.
            flowVertex(radius, phase, latitude, halfHeight, sweep, u0, 0.0, true, ICE, edgeAlpha);
            flowVertex(radius, phase, latitude, halfHeight, sweep, u1, 0.0, true, ICE, edgeAlpha);
            flowVertex(radius, phase, latitude, halfHeight, sweep, u1, 1.0, true, ICE, edgeAlpha);
            flowVertex(radius, phase, latitude, halfHeight, sweep, u0, 1.0, true, ICE, edgeAlpha);
        }
    }

    private void flowVertex(
        double radius,
        double phase,
        double latitude,
        double halfHeight,
        double sweep,
        double u,
        double v,
        boolean ridge,
        int color,
        float alpha
    ) {
        // The width profile is zero at both ends and wider toward the tail; at u = 0.5 it is 1^0.8
        // × (0.52 + 0.35) = 0.87.
        var profile = Math.pow(Math.max(0.0, Math.sin(Math.PI * u)), 0.80) * (0.52 + 0.70 * u);
        var halfWidth = halfHeight * profile;
        // The band tilts 0.42 rad across its length and bows up by 0.11 at the middle. The body
        // spans ±halfWidth by v, and the ridge sits at 72% of halfWidth with a tiny height.
        // Latitude 0.34, halfHeight 0.26 at u = 0.5, v = 0: 0.34 + 0.11 − 0.226 ≈ 0.224.
        var lat = latitude
            + 0.42 * (u - 0.50)
            + 0.11 * Math.sin(Math.PI * u)
            + (ridge ? halfWidth * 0.72 + (v - 0.50) * 0.014 * profile : halfWidth * (v * 2.0 - 1.0));
        var az = phase + sweep * u;
        var ring = radius * Math.cos(lat);
        var px = this.cx + Math.sin(az) * ring;
        var py = this.cy + radius * Math.sin(lat);
        var pz = this.cz + Math.cos(az) * ring;
        var ends = (float) (smooth(u / 0.24) * smooth((1.0 - u) / 0.10));
        var close = nearFade(px, py, pz, 0.25, 1.2) * frontFade(px, py, pz, 0.12, 0.85);
        var material = this.materials[ridge ? RIBBON : VEIL];
        if (ridge) {
            // Raising to the 10th power makes the crest a narrow highlight that travels along the
            // ridge as time grows; shoulder brightens the band's back half.
            var crest = Math.pow(0.5 + 0.5 * Math.cos(TAU * (u - 0.72) - this.time * 0.028), 10.0);
            var shoulder = Math.pow(smooth((u - 0.44) / 0.28) * smooth((1.0 - u) / 0.16), 2.0);
            alpha *= (float) (0.20 + 0.36 * crest + 0.46 * shoulder);
        } else {
            // Body alpha falls to zero at both long edges, v = 0 and v = 1.
            alpha *= (float) (smooth(v / 0.42) * smooth((1.0 - v) / 0.42));
        }
        var tu = material.getU0() + (material.getU1() - material.getU0()) * (float) u;
        var tv = material.getV0() + (material.getV1() - material.getV0()) * (float) v;
        // The ridge writes surface 0 and the body surface 2, the same code quad3 gives VEIL.
        vertex(px, py, pz, tu, tv, color, alpha * ends * close, ridge ? 0 : 2);
    }

    /**
     * Uses the same phase and offsets as the dilation bands in field, so each ground stream lies
     * under its band.
     */
    private void dilationFootprint(double radius) {
        var phase = this.time * 0.011 + this.seed * TAU;
        dilationGroundStream(radius, phase, 4.35, 0.38, radius * 0.22, 0.92F * this.fade, 0.90F * this.fade);
        dilationGroundStream(radius, phase + 2.34, 2.80, 0.42, radius * 0.145, 0.76F * this.fade,
            0.68F * this.fade);
        dilationGroundStream(radius, phase + 4.62, 2.15, 0.34, radius * 0.105, 0.62F * this.fade,
            0.49F * this.fade);
    }

    /**
     * The stream draws only the part of the sweep after sourceStart, with the segment count scaled
     * to that part: full detail, sweep 4.35, start 0.38 gives ceil(96 × 4.35 × 0.62 / 2π) = 42, at
     * least 12.
     */
    private void dilationGroundStream(
        double radius,
        double phase,
        double sweep,
        double sourceStart,
        double width,
        float alpha,
        float edgeAlpha
    ) {
        if (radius <= 0.001 || alpha <= 0.001F)
            return;
        var resolution = this.detail == 2 ? 96 : this.detail == 1 ? 80 : 64;
        var count = Math.max(
            12,
            (int) Math.ceil(resolution * sweep * (1.0 - sourceStart) / TAU)
        );
        // dilationGroundVertex writes vertices directly, so the scene request is made here for its
        // body quads.
        TemporalParticleRenderType.requireSceneTexture();
        for (var i = 0; i < count; i++) {
            var u0 = i / (double) count;
            var u1 = (i + 1) / (double) count;
            for (var row = 0; row < 3; row++) {
                var v0 = row / 3.0;
                var v1 = (row + 1) / 3.0;
                dilationGroundVertex(radius, phase, sweep, sourceStart, width, u0, v0, false, alpha);
                dilationGroundVertex(radius, phase, sweep, sourceStart, width, u1, v0, false, alpha);
                dilationGroundVertex(radius, phase, sweep, sourceStart, width, u1, v1, false, alpha);
                dilationGroundVertex(radius, phase, sweep, sourceStart, width, u0, v1, false, alpha);
            }
            dilationGroundVertex(radius, phase, sweep, sourceStart, width, u0, 0.0, true, edgeAlpha);
            dilationGroundVertex(radius, phase, sweep, sourceStart, width, u1, 0.0, true, edgeAlpha);
            dilationGroundVertex(radius, phase, sweep, sourceStart, width, u1, 1.0, true, edgeAlpha);
            dilationGroundVertex(radius, phase, sweep, sourceStart, width, u0, 1.0, true, edgeAlpha);
        }
    }

    private void dilationGroundVertex(
        double radius,
        double phase,
        double sweep,
        double sourceStart,
        double width,
        double u,
        double v,
        boolean ridge,
        float alpha
    ) {
        // u runs over the stream and is remapped into [sourceStart, 1] of the band's sweep, so the
        // azimuth and crest line up with the band drawn above.
        var sourceU = sourceStart + (1.0 - sourceStart) * u;
        var az = phase + sweep * sourceU;
        var profile = Math.pow(Math.max(0.0, Math.sin(Math.PI * u)), 0.75) * (0.42 + 0.74 * u);
        // The ridge is at most 14% of the stream width or 1.2% of the radius, whichever is
        // smaller.
        var radialWidth = (ridge ? Math.min(width * 0.14, radius * 0.012) : width) * profile;
        // v = 1 is the outer edge at the radius and v = 0 the inner edge, pulled inward by the
        // profiled width.
        var radial = radius - radialWidth * (1.0 - v);
        var px = this.cx + Math.sin(az) * radial;
        var py = this.cy + 0.085;
        var pz = this.cz + Math.cos(az) * radial;
        var ends = (float) (smooth(u / 0.22) * smooth((1.0 - u) / 0.18));
        var close = nearFade(px, py, pz, 0.18, 0.95) * frontFade(px, py, pz, 0.12, 0.65);
        if (ridge) {
            var crest = Math.pow(
                0.5 + 0.5 * Math.cos(TAU * (sourceU - 0.72) - this.time * 0.028),
                10.0
            );
            var shoulder = Math.pow(
                smooth((sourceU - 0.44) / 0.28) * smooth((1.0 - sourceU) / 0.16),
                2.0
            );
            // The crest and shoulder use sourceU, so the ground highlight moves in step with the
            // band's ridge.
            alpha *= (float) (0.07 + 0.40 * crest + 0.53 * shoulder);
        } else {
            // The body fades at both edges and brightens from 35% at the stream start to full by u
            // ≈ 0.68.
            alpha *= (float) (
                smooth(v / 0.28) * smooth((1.0 - v) / 0.25)
                    * (0.35 + 0.65 * smooth(u / 0.68))
            );
        }

        var material = this.materials[ridge ? RIBBON : VEIL];
        var tu = material.getU0() + (material.getU1() - material.getU0()) * (float) u;
        var tv = material.getV0() + (material.getV1() - material.getV0()) * (float) v;
        // Body vertices use surface 4 and DILATION_GROUND, ridges surface 0 and ICE.
        vertex(
            px,
            py,
            pz,
            tu,
            tv,
            ridge ? ICE : DILATION_GROUND,
            alpha * ends * close,
            ridge ? 0 : 4
        );
    }

    /**
     * The ring grows from 5% to 100% of scale with an ease-out curve: progress 0.5 gives 0.05 +
     * 0.95 × 0.875 ≈ 0.88 of scale.
     */
    private void pulse() {
        var r = this.options.scale() * (0.05 + 0.95 * easeOut(this.progress));
        // A negative secondary switches the pulse to the dilation colour.
        var dilation = this.options.secondary() < 0.0F;
        var color = dilation ? VIOLET : CYAN;
        // A horizontal frame just above the centre; the two arcs below lie on the ground.
        ground(this.cx, this.cy + 0.11, this.cz);
        arc(r, 0.0, TAU, 0.25 + this.options.scale() * 0.035, color, 0.48F * this.fade, RIBBON);
        arc(r * 0.986, 0.0, TAU, 0.032, WHITE, 0.68F * this.fade, STROKE);

        // Eight vertical planes around the centre each get a short arc near the top of a radius-rr
        // circle, giving a dome cap; they are skipped at minimal detail.
        if (this.detail > 0) {
            var rr = r * 0.985;
            for (var k = 0; k < 8; k++) {
                var yaw = k * TAU / 8.0 + this.seed;
                plane(this.cx, this.cy, this.cz, Math.cos(yaw), 0.0, Math.sin(yaw), 0.0, 1.0, 0.0);
                arc(rr, -0.20, 0.20, 0.22, color, 0.21F * this.fade, RIBBON);
            }
        }
    }

    private void wall() {
        // A wall needs a horizontal direction in (dx, dz); without one nothing is drawn.
        if (!wallPlane(this.cx, this.cy, this.cz))
            return;
        var w = this.options.scale();
        // The half height is at least 0.10.
        var h = Math.max(0.10, this.options.secondary());
        // Depth and inset follow the smaller half extent with caps, e.g. w = 3, h = 2 gives depth
        // min(0.14, 0.11) = 0.11 and inset min(0.18, 0.18) = 0.18.
        var depth = Math.min(0.14, Math.min(w, h) * 0.055);
        var inset = Math.min(0.18, Math.min(w, h) * 0.09);
        // Distances from the eye to the wall slab along its right axis, up axis and normal, each
        // zero when inside; close fades the material parts when the eye comes within 0.85 of the
        // slab.
        var lateral = Math.max(Math.abs(this.cx * this.rx + this.cz * this.rz) - w, 0.0);
        var vertical = Math.max(Math.abs(this.cy) - h, 0.0);
        var normal = Math.max(Math.abs(this.cx * this.rz - this.cz * this.rx) - depth, 0.0);
        var close = (float) smooth(Math.sqrt(lateral * lateral + vertical * vertical
            + normal * normal) / 0.85);
        var materialAlpha = this.fade * close;

        // The base veil covers the whole w × h face; the facets follow in the same frame.
        stamp(VEIL, 0, 0, w, h, 0, DEEP, 0.24F * materialAlpha);
        // Four tilted facets fill the quadrants, each taking its own FRACTURE sub-rectangle
        // through the last four arguments.
        wallFacet(-0.98 * w, 0.95 * h, -0.08 * w, 0.95 * h, -0.31 * w, 0.12 * h, -0.96 * w,
            -0.40 * h, DEEP, 0.52F * materialAlpha, 0.14, 0.24, 0.69, 0.81);
        wallFacet(0.07 * w, 0.95 * h, 0.97 * w, 0.95 * h, 0.96 * w, 0.43 * h, 0.29 * w, -0.10 * h,
            CYAN, 0.40F * materialAlpha, 0.80, 0.14, 0.37, 0.74);
        wallFacet(0.98 * w, -0.95 * h, 0.08 * w, -0.95 * h, 0.31 * w, -0.12 * h, 0.96 * w,
            0.40 * h, DEEP, 0.48F * materialAlpha, 0.33, 0.12, 0.91, 0.63);
        wallFacet(-0.07 * w, -0.95 * h, -0.97 * w, -0.95 * h, -0.96 * w, -0.43 * h, -0.29 * w,
            0.10 * h, CYAN, 0.37F * materialAlpha, 0.76, 0.76, 0.20, 0.25);

        wallBevel(w, h, inset, depth, materialAlpha);
        if (this.detail > 0) {
            planeGlow(-0.856 * w, -0.317 * h, -0.668 * w, -0.166 * h, 0.027, ICE,
                0.31F * materialAlpha);
            planeGlow(0.856 * w, 0.317 * h, 0.668 * w, 0.166 * h, 0.027, ICE,
                0.27F * materialAlpha);
            planeLine(-0.310 * w, 0.120 * h, -0.270 * w, 0.260 * h, 0.017, GOLD,
                0.30F * materialAlpha);
            planeLine(0.310 * w, -0.120 * h, 0.270 * w, -0.260 * h, 0.017, GOLD,
                0.27F * materialAlpha);
        }
        // The border glows use fade alone, not close, so the outline stays visible when the eye is
        // at the wall.
        for (var side = -1; side <= 1; side += 2) {
            for (var i = 0; i < 3; i++) {
                var a = -0.91 + i * 0.67;
                var b = Math.min(0.91, a + 0.48);
                planeGlow(side * w, a * h, side * w, b * h, 0.032, CYAN, 0.22F * this.fade);
                planeGlow(a * w, side * h, b * w, side * h, 0.032, CYAN, 0.22F * this.fade);
            }
        }

        // The central dial is sized from the smaller half extent, 31% of it.
        var r = Math.min(w, h) * 0.31;
        stamp(DIAL, 0, 0, r, r, 0, GOLD, 0.28F * materialAlpha);
        arc(r * 1.12, 0.10, 1.30, 0.027, ICE, 0.43F * materialAlpha, STROKE);
        arc(r * 1.12, 3.24, 4.44, 0.027, ICE, 0.43F * materialAlpha, STROKE);
        planeGlow(-r * 0.34, r * 0.55, r * 0.34, r * 0.55, 0.033, ICE, 0.72F * materialAlpha);
        planeGlow(-r * 0.34, -r * 0.55, r * 0.34, -r * 0.55, 0.033, ICE,
            0.72F * materialAlpha);
        planeLine(-r * 0.29, r * 0.50, r * 0.29, -r * 0.50, 0.028, GOLD, 0.60F * materialAlpha);
        planeLine(r * 0.29, r * 0.50, -r * 0.29, -r * 0.50, 0.028, GOLD, 0.60F * materialAlpha);
        stamp(HALO, 0, 0, r * 0.24, r * 0.28, 0, ICE, 0.38F * materialAlpha);

        // Shards land at hashed positions within ±85% of the width and ±88% of the height and bob
        // over time.
        var shards = this.detail == 0 ? 3 : this.detail == 1 ? 7 : 11;
        for (var i = 0; i < shards; i++) {
            var px = (fraction(this.seed + i * 0.618034) * 1.70 - 0.85) * w;
            var py = (fraction(this.seed * 0.41 + i * 0.754877) * 1.76 - 0.88) * h;
            var drift = Math.sin(this.time * 0.016 + i * 1.73) * 0.025;
            stamp(
                SHARD,
                px,
                py + drift,
                0.055 + i % 3 * 0.023,
                0.17 + i % 2 * 0.07,
                (i % 2 == 0 ? 1 : -1) * 0.27,
                i % 4 == 0 ? GOLD : ICE,
                0.38F * materialAlpha
            );
        }
    }

    /**
     * Maps four 2D corners through the current wall frame and draws them as one FRACTURE quad,
     * using the given UV rectangle inside the sprite.
     */
    private void wallFacet(
        double ax,
        double ay,
        double bx,
        double by,
        double cx,
        double cy,
        double dx,
        double dy,
        int color,
        float alpha,
        double u0,
        double v0,
        double u1,
        double v1
    ) {
        quad3(
            this.ox + this.rx * ax + this.ux * ay,
            this.oy + this.ry * ax + this.uy * ay,
            this.oz + this.rz * ax + this.uz * ay,
            this.ox + this.rx * bx + this.ux * by,
            this.oy + this.ry * bx + this.uy * by,
            this.oz + this.rz * bx + this.uz * by,
            this.ox + this.rx * cx + this.ux * cy,
            this.oy + this.ry * cx + this.uy * cy,
            this.oz + this.rz * cx + this.uz * cy,
            this.ox + this.rx * dx + this.ux * dy,
            this.oy + this.ry * dx + this.uy * dy,
            this.oz + this.rz * dx + this.uz * dy,
            FRACTURE,
            color,
            alpha,
            u0,
            v0,
            u1,
            v1
        );
    }

    /**
     * Both faces of the slab, ±depth, get four rims and accent edges; the gold edge needs detail
     * above minimal.
     */
    private void wallBevel(double w, double h, double inset, double depth, float alpha) {
        if (alpha <= 0.001F)
            return;
        var iw = w - inset;
        var ih = h - inset;
        // side −1 and +1 select the two faces.
        for (var side = -1; side <= 1; side += 2) {
            var z = side * depth;
            wallRim(-w, h, w, h, iw, ih, -iw, ih, z, ICE, 0.29F * alpha);
            wallRim(w, h, w, -h, iw, -ih, iw, ih, z, CYAN, 0.19F * alpha);
            wallRim(w, -h, -w, -h, -iw, -ih, iw, -ih, z, DEEP, 0.26F * alpha);
            wallRim(-w, -h, -w, h, -iw, ih, -iw, -ih, z, CYAN, 0.23F * alpha);
            wallEdge(-iw * 0.93, ih, -iw * 0.42, ih, z, 0.022, ICE, 0.64F * alpha);
            wallEdge(iw, ih * 0.70, iw, ih * 0.20, z, 0.020, CYAN, 0.51F * alpha);
            if (this.detail > 0)
                wallEdge(iw * 0.52, -ih, iw * 0.28, -ih, z, 0.018, GOLD, 0.42F * alpha);
        }
    }

    /**
     * The first two corners stay on the plane and the last two are pushed along (rz, 0, −rx), the
     * horizontal normal of a frame whose right vector is horizontal, as wallPlane sets it. Every
     * rim uses one fixed FRACTURE sub-rectangle.
     */
    private void wallRim(
        double ax,
        double ay,
        double bx,
        double by,
        double cx,
        double cy,
        double dx,
        double dy,
        double depth,
        int color,
        float alpha
    ) {
        quad3(
            this.ox + this.rx * ax + this.ux * ay,
            this.oy + this.ry * ax + this.uy * ay,
            this.oz + this.rz * ax + this.uz * ay,
            this.ox + this.rx * bx + this.ux * by,
            this.oy + this.ry * bx + this.uy * by,
            this.oz + this.rz * bx + this.uz * by,
            this.ox + this.rx * cx + this.ux * cy + this.rz * depth,
            this.oy + this.ry * cx + this.uy * cy,
            this.oz + this.rz * cx + this.uz * cy - this.rx * depth,
            this.ox + this.rx * dx + this.ux * dy + this.rz * depth,
            this.oy + this.ry * dx + this.uy * dy,
            this.oz + this.rz * dx + this.uz * dy - this.rx * depth,
            FRACTURE,
            color,
            alpha,
            0.34,
            0.34,
            0.48,
            0.47
        );
    }

    /**
     * Draws a STROKE line between two plane points, both offset along the same horizontal normal
     * as wallRim.
     */
    private void wallEdge(
        double ax,
        double ay,
        double bx,
        double by,
        double depth,
        double width,
        int color,
        float alpha
    ) {
        line(
            this.ox + this.rx * ax + this.ux * ay + this.rz * depth,
            this.oy + this.ry * ax + this.uy * ay,
            this.oz + this.rz * ax + this.uz * ay - this.rx * depth,
            this.ox + this.rx * bx + this.ux * by + this.rz * depth,
            this.oy + this.ry * bx + this.uy * by,
            this.oz + this.rz * bx + this.uz * by - this.rx * depth,
            width,
            color,
            alpha,
            STROKE,
            0,
            1
        );
    }

    /**
     * Like wallFacet but uses the whole FRACTURE sprite; any frame works, which is why it serves
     * the fragments, lance head, aura crest and wall alike.
     */
    private void glassFacet(
        double ax,
        double ay,
        double bx,
        double by,
        double cx,
        double cy,
        double dx,
        double dy,
        int color,
        float alpha
    ) {
        quad3(
            this.ox + this.rx * ax + this.ux * ay,
            this.oy + this.ry * ax + this.uy * ay,
            this.oz + this.rz * ax + this.uz * ay,
            this.ox + this.rx * bx + this.ux * by,
            this.oy + this.ry * bx + this.uy * by,
            this.oz + this.rz * bx + this.uz * by,
            this.ox + this.rx * cx + this.ux * cy,
            this.oy + this.ry * cx + this.uy * cy,
            this.oz + this.rz * cx + this.uz * cy,
            this.ox + this.rx * dx + this.ux * dy,
            this.oy + this.ry * dx + this.uy * dy,
            this.oz + this.rz * dx + this.uz * dy,
            FRACTURE,
            color,
            alpha,
            0,
            0,
            1,
            1
        );
    }

    /**
     * The ripple uses progress × 1.6, so its radius is fully grown by progress 0.625; at 0.25 it
     * is scale × (0.14 + 0.80 × 0.784) ≈ 0.77 of scale.
     */
    private void wallRipple() {
        if (!wallPlane(this.cx, this.cy, this.cz))
            return;
        var scale = this.options.scale();
        var r = scale * (0.14 + 0.80 * easeOut(this.progress * 1.6));
        // The ring width shrinks from 0.12 to 0.04 of scale over the life.
        var width = scale * (0.12 - 0.08 * this.progress);
        var angle = this.seed * TAU;
        var power = (float) (this.fade * (1.0 - 0.40 * this.progress));
        wallRippleArc(r, angle, 1.70, width, ICE, 0.72F * power);
        wallRippleArc(r * 0.94, angle + 2.45, 1.25, width * 0.85, CYAN, 0.52F * power);
        wallRippleArc(r * 1.02, angle + 4.40, 0.90, width, CYAN, 0.58F * power);
        wallRippleArc(r * 0.63, angle + 0.35, 0.45, width * 0.60, GOLD, 0.70F * power);
        wallRippleArc(r * 1.01, angle + 0.18, 0.38, width * 0.28, ICE, 0.86F * power);
        // The centre mark fades out between progress 0.06 and 0.50 and also fades near the eye.
        var core = (float) (this.fade * (1.0 - smooth((this.progress - 0.06) / 0.44)));
        core *= nearFade(this.cx, this.cy, this.cz, 0.12, 0.80)
            * frontFade(this.cx, this.cy, this.cz, 0.10, 0.65);
        stamp(HALO, 0, 0, scale * 0.23, scale * 0.23, 0, CYAN, 0.20F * core);
        stamp(SHARD, 0, 0, scale * 0.08, scale * 0.24, angle, ICE, 0.88F * core);
        stamp(SHARD, 0, 0, scale * 0.14, scale * 0.04, angle + 0.9, GOLD, 0.50F * core);
    }

    /**
     * Draws a ribbon arc in the wall frame, with angle 0 along up and positive angles toward
     * right.
     */
    private void wallRippleArc(
        double radius,
        double start,
        double span,
        double width,
        int color,
        float alpha
    ) {
        if (radius <= 0.001 || width <= 0.0 || alpha <= 0.001F)
            return;
        // The width is capped at 60% of the radius, so the inner edge stays at least 0.7 of the
        // radius.
        width = Math.min(width, radius * 0.60);
        var inner = radius - width * 0.5;
        var outer = radius + width * 0.5;
        // Segments scale with steps and span, e.g. steps 48 and span 1.70 give ceil(12.99) = 13,
        // at least 3.
        var count = Math.max(3, (int) Math.ceil(this.steps * span / TAU));
        for (var i = 0; i < count; i++) {
            var t0 = i / (double) count;
            var t1 = (i + 1) / (double) count;
            var a = start + span * t0;
            var b = start + span * t1;
            var sa = Math.sin(a);
            var ca = Math.cos(a);
            var sb = Math.sin(b);
            var cb = Math.cos(b);
            var arx = this.rx * sa + this.ux * ca;
            var ary = this.ry * sa + this.uy * ca;
            var arz = this.rz * sa + this.uz * ca;
            var brx = this.rx * sb + this.ux * cb;
            var bry = this.ry * sb + this.uy * cb;
            var brz = this.rz * sb + this.uz * cb;
            var ax = this.ox + arx * radius;
            var ay = this.oy + ary * radius;
            var az = this.oz + arz * radius;
            var bx = this.ox + brx * radius;
            var by = this.oy + bry * radius;
            var bz = this.oz + brz * radius;
            var dx = bx - ax;
            var dy = by - ay;
            var dz = bz - az;
            var length2 = dx * dx + dy * dy + dz * dz;
            if (length2 < 1.0e-12)
                continue;
            // The point of the segment nearest the eye, clamped to the segment; its distance minus
            // half the width drives the near fade.
            var nearest = Mth.clamp(-(ax * dx + ay * dy + az * dz) / length2, 0.0, 1.0);
            var nx = ax + dx * nearest;
            var ny = ay + dy * nearest;
            var nz = az + dz * nearest;
            var distance = Math.max(0.0, Math.sqrt(nx * nx + ny * ny + nz * nz) - width * 0.5);
            // The nearer endpoint's depth along the view, minus half the width, fades segments
            // close to or behind the camera.
            var depth = Math.min(
                ax * this.viewFx + ay * this.viewFy + az * this.viewFz,
                bx * this.viewFx + by * this.viewFy + bz * this.viewFz
            ) - width * 0.5;
            var close = (float) (
                smooth((distance - 0.12) / 0.68) * smooth((depth - 0.10) / 0.45)
            );
            // Segments fade from full in the middle to 22% at the arc ends.
            var taper = (float) (0.22 + 0.78 * Math.sin(Math.PI * (t0 + t1) * 0.5));
            // The inner edge comes first, then the outer, with RIBBON u following the segment's
            // share of the span.
            quad3(
                this.ox + arx * inner,
                this.oy + ary * inner,
                this.oz + arz * inner,
                this.ox + brx * inner,
                this.oy + bry * inner,
                this.oz + brz * inner,
                this.ox + brx * outer,
                this.oy + bry * outer,
                this.oz + brz * outer,
                this.ox + arx * outer,
                this.oy + ary * outer,
                this.oz + arz * outer,
                RIBBON,
                color,
                alpha * close * taper,
                t0,
                0,
                t1,
                1
            );
        }
    }

    /**
     * A bolt is drawn along (dx, dy, dz) from the centre; a length under 0.001 falls back to a
     * rupture of radius at least 0.20.
     */
    private void bolt() {
        var len = Math.sqrt(
            this.options.dx() * this.options.dx()
                + this.options.dy() * this.options.dy()
                + this.options.dz() * this.options.dz()
        );
        if (len < 0.001) {
            rupture(Math.max(0.20, this.options.scale()), false);
            return;
        }

        // Power declines linearly and then drops to zero over the last 40%: progress 0.8 gives (1
        // − 0.304) × smooth(0.5) ≈ 0.35.
        var power = (float) ((1.0 - this.progress * 0.38) * smooth((1.0 - this.progress) / 0.40));
        // 8 segments at minimal detail, otherwise 1.5 per block clamped to 10..22, e.g. length 10
        // gives 15.
        var n = this.detail == 0 ? 8 : Math.min(22, Math.max(10, (int) (len * 1.50)));
        for (var i = 0; i < n; i++) {
            var t0 = i / (double) n;
            var t1 = (i + 1) / (double) n;
            // The trail is widest at mid-path and narrows toward both ends.
            var swelling = Math.sin((t0 + t1) * Math.PI * 0.5);
            pathSegment(t0, t1, 0.23 + 0.17 * swelling, CYAN, 0.42F * power, RIBBON, 0, 0);
            pathSegment(t0, t1, 0.075 + 0.045 * swelling, WHITE, 0.91F * power, STROKE, 0, 0);
        }

        // Where the lance head starts, as a fraction of the path: length 5 gives 1 − 0.29 = 0.71,
        // and short paths are held at 0.18.
        var shoulder = Math.max(0.18, 1.0 - 1.45 / len);
        // The head width grows with length up to 1.03 and narrows by up to 23% over the life.
        var width = Math.min(1.03, 0.28 + len * 0.20) * (1.0 - this.progress * 0.23);
        lanceHead(shoulder, width, power);

        var ex = this.cx + this.options.dx();
        var ey = this.cy + this.options.dy();
        var ez = this.cz + this.options.dz();
        // The impact marks at the endpoint fade when near or behind the camera plane.
        var contact = power * frontFade(ex, ey, ez, 0.16, 0.75);
        billboard(ex, ey, ez, false);
        stamp(HALO, 0, 0, 0.58 + 0.16 * this.progress, 0.40 + 0.11 * this.progress, 0.6, CYAN,
            0.42F * contact);
        stamp(SHARD, 0, 0, 0.13, 0.49 * (1.0 - this.progress * 0.60), 0.6, WHITE, 0.84F * contact);
    }

    /**
     * Power stays at 1 until progress 0.42, then falls smoothly to 0 at the end.
     */
    private void rewind() {
        var power = (float) (1.0 - smooth((this.progress - 0.42) / 0.58));
        var length2 = this.options.dx() * this.options.dx()
            + this.options.dy() * this.options.dy()
            + this.options.dz() * this.options.dz();
        // With no travel vector the fragments gather around the centre instead of along a path.
        if (length2 < 0.0001) {
            var height = Math.max(0.70, Math.min(2.20, this.targetHeight));
            // Contraction is 1 until progress 0.04 and reaches 0 by 0.86, pulling the fragments
            // inward.
            var contraction = 1.0 - smooth((this.progress - 0.04) / 0.82);
            var pieces = this.detail == 0 ? 2 : 3;
            for (var k = 0; k < pieces; k++) {
                // The fragments are spaced evenly around the seed angle, two at minimal detail and
                // three otherwise.
                var angle = this.seed * TAU + k * TAU / pieces;
                var r = (this.options.scale() + this.targetWidth * 0.38 + 0.20) * contraction;
                rewindFragment(
                    this.cx + Math.sin(angle) * r,
                    this.cy + (k - 1) * height * 0.10,
                    this.cz + Math.cos(angle) * r,
                    0.32,
                    height * 0.43,
                    (k - 1) * 0.26,
                    power
                );
            }
            // The ground ring sits near the feet: 55% of the target height below the centre for an
            // entity, the same offset tick uses, or 0.65 without one.
            ground(this.cx, this.cy - (this.options.entityId() >= 0 ? this.targetHeight * 0.55 : 0.65) + 0.10,
                this.cz);
            var r = Math.max(0.48, this.options.scale() * 1.25) * (1.0 - this.progress * 0.30);
            // Both arcs rotate backward as progress grows, by 2 rad over the life.
            arc(r, -this.progress * 2.0, 4.5 - this.progress * 2.0, 0.14, CYAN, 0.54F * power, RIBBON);
            arc(r * 0.93, 0.6 - this.progress * 2.0, 2.2 - this.progress * 2.0, 0.035, GOLD,
                0.68F * power, STROKE);
            billboard(this.cx, this.cy, this.cz, true);
            stamp(HALO, 0, 0, 0.31, height * 0.45, 0, ICE,
                0.28F * power * frontFade(this.cx, this.cy, this.cz, 0.16, 0.75));
            return;
        }

        // The side vector is horizontal and perpendicular to the travel direction; a vertical path
        // falls back to +x.
        var horizontal = Math.hypot(this.options.dx(), this.options.dz());
        var sideX = horizontal < 0.0001 ? 1.0 : -this.options.dz() / horizontal;
        var sideZ = horizontal < 0.0001 ? 0.0 : this.options.dx() / horizontal;
        var pieces = this.detail == 0 ? 2 : 3;
        for (var k = 0; k < pieces; k++) {
            // The fragments start at 12%, 40% and 68% of the path and converge on the end. For k =
            // 1 at progress 0.5, gathering ≈ 0.618, so at = 1 − 0.6 × 0.382 ≈ 0.77.
            var initial = 0.12 + k * 0.28;
            var gathering = smooth((this.progress - k * 0.025) / 0.82);
            var at = 1.0 - (1.0 - initial) * (1.0 - gathering);
            // The lateral offset alternates sides and shrinks to zero as gathering completes.
            var side = (k % 2 == 0 ? -1 : 1) * (0.20 + k * 0.035) * (1.0 - gathering);
            rewindFragment(
                this.cx + this.options.dx() * at + sideX * side,
                this.cy + this.options.dy() * at + 0.16,
                this.cz + this.options.dz() * at + sideZ * side,
                0.42 - k * 0.03,
                0.76 - k * 0.045,
                (k - 1) * 0.26,
                power
            );
        }

        var n = this.detail == 0 ? 8 : 14;
        for (var i = 0; i < n; i++) {
            // Skipping every index with i % 3 == 1 leaves a dashed trail.
            if (i % 3 == 1)
                continue;
            var t0 = i / (double) n;
            var t1 = (i + 1) / (double) n;
            // The coil amplitude shrinks to zero over the life, and the seed sets the start angle
            // of the helix.
            pathSegment(
                t0,
                t1,
                0.18,
                VIOLET,
                0.23F * power,
                RIBBON,
                0.23 * (1.0 - this.progress),
                -this.seed * TAU
            );
            pathSegment(
                t0,
                t1,
                0.04,
                GOLD,
                0.36F * power,
                STROKE,
                0.23 * (1.0 - this.progress),
                -this.seed * TAU
            );
        }

        // The destination gets a halo, a ground ring and arcs, all scaled by its front fade.
        var ex = this.cx + this.options.dx();
        var ey = this.cy + this.options.dy();
        var ez = this.cz + this.options.dz();
        var destination = power * frontFade(ex, ey, ez, 0.16, 0.75);
        billboard(ex, ey + 0.18, ez, false);
        stamp(HALO, 0, 0, 0.30, 0.73, 0, CYAN, 0.32F * destination);
        ground(ex, ey - 0.55, ez);
        var r = 0.78 * (1.0 - this.progress * 0.42);
        arc(r, -this.progress * 2.3, 4.9 - this.progress * 2.3, 0.14, CYAN, 0.60F * destination, RIBBON);
        arc(r * 0.94, 0.3 - this.progress * 2.3, 2.0 - this.progress * 2.3, 0.037, GOLD,
            0.73F * destination, STROKE);
        if (this.detail > 0)
            stamp(DIAL, 0, 0, r * 0.82, r * 0.82, -this.progress * 2.3, GOLD,
                0.28F * destination);
    }

    /**
     * Draws one glass shard at a point, facing the camera and leaned by the given angle.
     */
    private void rewindFragment(double x, double y, double z, double halfWidth, double halfHeight,
        double lean, float alpha) {
        alpha *= frontFade(x, y, z, 0.18, 0.75) * nearFade(x, y, z, 0.18, 0.75);
        if (alpha <= 0.001F)
            return;
        billboard(x, y, z, false);
        // Rotates the billboard's right and up vectors by lean inside their own plane, keeping the
        // frame orthonormal.
        var c = Math.cos(lean);
        var s = Math.sin(lean);
        var rightX = this.rx * c + this.ux * s;
        var rightY = this.ry * c + this.uy * s;
        var rightZ = this.rz * c + this.uz * s;
        plane(this.ox, this.oy, this.oz, rightX, rightY, rightZ, this.ux * c - this.rx * s,
            this.uy * c - this.ry * s, this.uz * c - this.rz * s);
        var w = halfWidth;
        var h = halfHeight;
        // Two facets form the shard body; the ICE lines mark its edges, and two more lines are
        // added above minimal detail.
        glassFacet(-w, -0.72 * h, 0.14 * w, -0.89 * h, 0.48 * w, 0.79 * h, -0.56 * w, h,
            CYAN, 0.94F * alpha);
        glassFacet(0.14 * w, -0.89 * h, 0.88 * w, -0.56 * h, w, 0.57 * h, 0.48 * w, 0.79 * h,
            DEEP, 0.72F * alpha);
        planeLine(-0.56 * w, h, w, 0.57 * h, 0.034, ICE, 0.88F * alpha);
        planeLine(0.48 * w, 0.79 * h, 0.14 * w, -0.89 * h, 0.026, ICE, 0.62F * alpha);
        if (this.detail > 0) {
            planeLine(-w, -0.72 * h, -0.56 * w, h, 0.027, CYAN, 0.56F * alpha);
            planeLine(-0.47 * w, 0.97 * h, -0.05 * w, 0.85 * h, 0.041, GOLD, 0.87F * alpha);
        }
    }

    /**
     * Draws markers at both ends of the path, plus a trail and shards when the path is long enough
     * and detail allows.
     */
    private void step() {
        var len = Math.sqrt(this.options.dx() * this.options.dx()
            + this.options.dy() * this.options.dy()
            + this.options.dz() * this.options.dz());
        for (var end = 0; end < 2; end++) {
            var x0 = this.cx + this.options.dx() * end;
            var y0 = this.cy + this.options.dy() * end;
            var z0 = this.cz + this.options.dz() * end;
            ground(x0, y0 + 0.09, z0);
            // The start ring shrinks and the end ring grows: at progress 0 they are 0.68 and 0.22,
            // at 1 they are 0.238 and 0.71.
            var r = end == 0 ? 0.68 * (1.0 - this.progress * 0.65) : 0.22 + 0.49 * easeOut(this.progress);
            arc(r, 0, TAU, 0.16, end == 0 ? VIOLET : CYAN, 0.44F * this.fade, RIBBON);
            stamp(DIAL, 0, 0, r, r, end == 0 ? this.progress : -this.progress, GOLD, 0.36F * this.fade);
            billboard(x0, y0 + 0.90, z0, false);
            stamp(HALO, 0, 0, 0.21, 0.92 * (1.0 - this.progress) + 0.12, 0.12, ICE, 0.30F * this.fade);
        }

        if (len > 0.05 && this.detail > 0) {
            // The cast applies to len before doubling, so len 3.7 gives 3 × 2 = 6, raised to the
            // minimum of 8; the maximum is 24.
            var n = Math.min(24, Math.max(8, (int) len * 2));
            for (var i = 0; i < n; i++) {
                var t0 = i / (double) n;
                var t1 = (i + 1) / (double) n;
                pathSegment(t0, t1, 0.13, CYAN, 0.32F * this.fade, RIBBON, 0.13, -this.progress * 2.8);
            }
            // Four shards stand above the path at t = 0.2, 0.4, 0.6 and 0.8, shrinking as the step
            // completes.
            for (var i = 1; i <= 4; i++) {
                var t = i / 5.0;
                billboard(this.cx + this.options.dx() * t, this.cy + this.options.dy() * t + 0.95,
                    this.cz + this.options.dz() * t, false);
                stamp(SHARD, 0, 0, 0.08 * (1.0 - this.progress) + 0.015, 0.55 * (1.0 - this.progress),
                    -0.3 + t * 0.6, i % 2 == 0 ? GOLD : ICE, 0.34F * this.fade);
            }
        }
    }

    /**
     * A camera-facing burst: the radius grows from 24% to 109% of radius with an ease-out curve.
     */
    private void rupture(double radius, boolean paradox) {
        billboard(this.cx, this.cy, this.cz, false);
        var r = radius * (0.24 + 0.85 * easeOut(this.progress));
        stamp(HALO, 0, 0, r * 1.10, r * 1.10, 0, paradox ? VIOLET : CYAN, 0.38F * this.fade);
        arc(r, 0.15 + this.seed, 2.0 + this.seed, 0.12, ICE, 0.64F * this.fade, RIBBON);
        arc(r * 0.76, 3.2 + this.seed, 5.65 + this.seed, 0.055, GOLD, 0.67F * this.fade, RIBBON);
        var count = this.detail == 0 ? 5 : 10;
        for (var i = 0; i < count; i++) {
            var angle = i * TAU / count + this.seed * TAU;
            // Shards sit between 65% and 130% of r from the centre, by a hashed fraction.
            var distance = r * (0.65 + fraction(i * 0.618) * 0.65);
            var size = radius * (0.045 + 0.07 * fraction(i * 0.7548))
                * (1.0 - this.progress * 0.70);
            stamp(SHARD, Math.sin(angle) * distance, Math.cos(angle) * distance, size,
                size * (2.4 + this.progress), -angle, i % 3 == 0 ? GOLD : WHITE, 0.85F * this.fade);
        }
    }

    /**
     * The billboard pulls toward the eye when following an entity, and the radius fits at least
     * the target's width.
     */
    private void mark(boolean hit) {
        billboard(this.cx, this.cy, this.cz, true);
        var r = Math.max(this.options.scale() * 1.25, this.targetWidth * 0.70 + 0.08);
        // The integer cast truncates toward zero, so only secondary ≤ −1 gives the idle branch;
        // values in (−1, 0) give 0 and take the hit layout.
        var hitIndex = (int) this.options.secondary();
        if (hitIndex < 0) {
            // The idle mark turns its dial and arc at −0.1 rad per tick, with a shard riding the
            // arc's leading end.
            stamp(DIAL, 0, 0, r, r, -this.time * 0.10, GOLD, 0.46F * this.decorFade);
            arc(r * 1.12, -this.time * 0.10, -this.time * 0.10 + 4.30, 0.066, CYAN,
                0.49F * this.decorFade, RIBBON);
            var a = -this.time * 0.10 + 4.30;
            var px = Math.sin(a) * r * 1.12;
            var py = Math.cos(a) * r * 1.12;
            stamp(SHARD, px, py, 0.048, 0.105, -a + 0.60, ICE, 0.72F * this.decorFade);
            return;
        }

        // The hand angle for this hit index comes from the geometry helper.
        var hand = TemporalGlyphGeometry.paradoxAngle(hitIndex);
        stamp(DIAL, 0, 0, r * 0.86, r * 0.86, 0, VIOLET, 0.27F * this.decorFade);
        arc(r * 1.06, 0.15, 1.72, 0.046, GOLD, 0.57F * this.decorFade, RIBBON);
        arc(r * 1.06, 2.25, 3.80, 0.046, GOLD, 0.57F * this.decorFade, RIBBON);
        arc(r * 1.06, 4.33, 5.89, 0.046, GOLD, 0.57F * this.decorFade, RIBBON);
        planeGlow(0, 0, Math.sin(hand) * r * 0.77, Math.cos(hand) * r * 0.77, 0.027, ICE,
            0.80F * this.decorFade);

        // Three pips at 120° steps; those with index below hitIndex are gold and longer, e.g.
        // hitIndex 2 lights pips 0 and 1.
        for (var i = 0; i < 3; i++) {
            var angle = -i * TAU / 3.0;
            stamp(SHARD, Math.sin(angle) * r * 1.16, Math.cos(angle) * r * 1.16, r * 0.14,
                r * (i < hitIndex ? 0.32 : 0.23), -angle, i < hitIndex ? GOLD : VIOLET,
                (i < hitIndex ? 0.95F : 0.67F) * this.decorFade);
        }

        stamp(HALO, 0, 0, r * 0.25, r * 0.25, 0, ICE, 0.43F * this.decorFade);
        // A hit adds an expanding arc centred on the hand, using fade rather than decorFade.
        if (hit) {
            var rr = r * (1.0 + easeOut(this.progress) * 0.80);
            arc(rr, hand - 0.85, hand + 0.85, 0.12, GOLD, 0.72F * this.fade, RIBBON);
            stamp(HALO, 0, 0, rr * 0.70, rr * 0.70, 0, ICE, 0.22F * this.fade);
        }
    }

    /**
     * Outside first-person self view it draws three wake bands circling the target, plus an
     * hourglass for debt effects.
     */
    private void aura(boolean borrowing, boolean repaying) {
        if (this.selfFirstPerson) {
            selfAura(borrowing, repaying);
            return;
        }

        // Adding time minus game time recovers the partial tick, since time was set as game time
        // plus partialTick.
        var age = this.age + (this.time - this.level.getGameTime());
        // decorFade is replaced here with a 3-tick fade-in and a linear 2-tick fade-out, ignoring
        // the dilation end values.
        this.decorFade = (float) (
            smooth(age / 3.0) * Mth.clamp((this.lifetime - age) / 2.0, 0.0, 1.0)
        );
        // A secondary of at least 1 means the faster aura unless repaying; it flips the direction
        // and speeds up the motion.
        var faster = !repaying && this.options.secondary() >= 1.0F;
        var radius = Math.max(this.options.scale() * 1.35, this.targetWidth * 0.75 + 0.16);
        var height = Math.max(0.45, Math.min(2.60, this.targetHeight));
        var direction = faster ? 1.0 : -1.0;
        var rate = repaying ? 0.013 : faster ? 0.019 : 0.0065;
        var bodyColor = repaying ? 0xC48839 : faster ? 0x247996 : 0x605092;
        var edgeColor = repaying ? GOLD : faster ? CYAN : VIOLET;
        var bands = 3;
        for (var band = 0; band < bands; band++) {
            // Each band cycles p from 0 to 1 at the given rate, with the three bands offset by
            // thirds.
            var p = fraction(this.time * rate + band / (double) bands + this.seed * 0.21);
            var motion = (float) (smooth(p / 0.14) * smooth((1.0 - p) / 0.18));
            // The band's height offset sweeps through most of the target's height, upward or
            // downward depending on direction.
            var h = (p - 0.5) * height * (repaying ? 0.66 : 0.76) * direction;
            var r = radius * (repaying ? 0.98 - 0.15 * p : 0.92 + 0.07 * Math.sin(p * Math.PI));
            var angle = this.seed * TAU + this.time * (faster ? 0.085 : -0.028) + band * 2.23;
            // The arc span depends on the variant and shrinks for later bands: 100%, 82% and 67%.
            var span = (repaying ? 1.52 : borrowing ? 2.22 : faster ? 2.02 : 1.72)
                * (band == 0 ? 1.00 : band == 1 ? 0.82 : 0.67);
            var rise = height * (repaying ? -0.48 : faster ? 0.42 : -0.38);
            // The width follows the radius, clamped to 0.24..0.42, then shrinks per band.
            var width = Math.min(
                0.42,
                Math.max(0.24, radius * (faster ? 0.39 : 0.43))
            ) * (band == 0 ? 1.00 : band == 1 ? 0.84 : 0.72);
            auraWake(
                r,
                h,
                angle,
                direction,
                span,
                rise,
                width,
                bodyColor,
                edgeColor,
                this.decorFade * motion * (band == 0 ? 1.0F : 0.92F),
                borrowing,
                repaying
            );
        }

        // Only the two debt variants draw the hourglass above the target.
        if (borrowing || repaying)
            debtHourglass(repaying);
    }

    /**
     * Draws one wake: a curved veil body, a glint strip along its upper edge from u = 0.36, and a
     * crest near the head.
     */
    private void auraWake(double radius, double height, double angle, double direction, double span,
        double rise, double width, int bodyColor, int edgeColor, float alpha, boolean borrowing,
        boolean repaying) {
        if (alpha <= 0.001F)
            return;
        // One segment per three arc steps, at least 6, e.g. steps 48 gives 16.
        var count = Math.max(6, this.steps / 3);
        var body = this.materials[VEIL];
        var edge = this.materials[RIBBON];
        // auraWakeVertex writes vertices directly, so the scene request is made here for the
        // surface-2 body.
        TemporalParticleRenderType.requireSceneTexture();
        for (var i = 0; i < count; i++) {
            var u0 = i / (double) count;
            var u1 = (i + 1.0) / count;
            // Repaying leaves two gaps at a third and two thirds of the count, e.g. segments 5 and
            // 10 of 16.
            if (repaying && (i == count / 3 || i == count * 2 / 3))
                continue;
            // The body quad spans v 0..1 with the VEIL sprite and surface 2.
            auraWakeVertex(
                radius,
                height,
                angle,
                direction,
                span,
                rise,
                width,
                u0,
                0.0,
                body,
                0.0,
                bodyColor,
                alpha,
                2
            );
            auraWakeVertex(
                radius,
                height,
                angle,
                direction,
                span,
                rise,
                width,
                u1,
                0.0,
                body,
                0.0,
                bodyColor,
                alpha,
                2
            );
            auraWakeVertex(
                radius,
                height,
                angle,
                direction,
                span,
                rise,
                width,
                u1,
                1.0,
                body,
                1.0,
                bodyColor,
                alpha,
                2
            );
            auraWakeVertex(
                radius,
                height,
                angle,
                direction,
                span,
                rise,
                width,
                u0,
                1.0,
                body,
                1.0,
                bodyColor,
                alpha,
                2
            );
            // The glint band starts where u1 passes 0.36 and fades in over the next 0.24, so it
            // covers only the leading part.
            if (u1 > 0.36) {
                // Borrowing always uses a gold glint; other variants use the edge colour.
                var glintColor = borrowing ? GOLD : edgeColor;
                var glint0 = alpha * (float) smooth((u0 - 0.36) / 0.24);
                var glint1 = alpha * (float) smooth((u1 - 0.36) / 0.24);
                // The glint spans v 0.76..1.18, reaching past the body's top edge, while textureV
                // keeps the sprite's V in 0..1.
                auraWakeVertex(
                    radius,
                    height,
                    angle,
                    direction,
                    span,
                    rise,
                    width,
                    u0,
                    0.76,
                    edge,
                    0.0,
                    glintColor,
                    glint0,
                    0
                );
                auraWakeVertex(
                    radius,
                    height,
                    angle,
                    direction,
                    span,
                    rise,
                    width,
                    u1,
                    0.76,
                    edge,
                    0.0,
                    glintColor,
                    glint1,
                    0
                );
                auraWakeVertex(
                    radius,
                    height,
                    angle,
                    direction,
                    span,
                    rise,
                    width,
                    u1,
                    1.18,
                    edge,
                    1.0,
                    glintColor,
                    glint1,
                    0
                );
                auraWakeVertex(
                    radius,
                    height,
                    angle,
                    direction,
                    span,
                    rise,
                    width,
                    u0,
                    1.18,
                    edge,
                    1.0,
                    glintColor,
                    glint0,
                    0
                );
            }
        }

        // The crest sits 18% of the span behind the head, the point the wake reaches at u = 0.82.
        auraCrest(
            radius,
            height,
            angle - direction * span * 0.18,
            direction,
            rise,
            width,
            edgeColor,
            alpha,
            borrowing,
            repaying
        );
    }

    /**
     * Maps a wake's (u, v) to a point on a circle around the target: the angle trails behind the
     * head by direction × span × (1 − u).
     */
    @SuppressWarnings("java:S107")
    private void auraWakeVertex(double radius, double height, double angle, double direction,
        double span, double rise, double width, double u, double v,
        TextureAtlasSprite sprite, double textureV, int color, float alpha, int surface) {
        // The width tapers to zero at both ends, faster at the head.
        var taper = smooth(u / 0.34) * smooth((1.0 - u) / 0.12);
        var a = angle - direction * span * (1.0 - u);
        var offset = (v - 0.5) * width * taper;
        // The radius grows 6% toward the head, and 28% of the vertical offset also pushes outward,
        // tilting the strip.
        var r = radius * (0.94 + 0.06 * u) + offset * 0.28;
        var x = this.cx + Math.sin(a) * r;
        var y = this.cy + height + rise * (u - 0.5) + offset;
        var z = this.cz + Math.cos(a) * r;
        // Depth along the view fades wake parts that are close to or behind the camera plane.
        var depth = x * this.viewFx + y * this.viewFy + z * this.viewFz;
        var close = nearFade(x, y, z, 0.22, 0.88) * (float) smooth((depth - 0.10) / 0.42);
        var tail = (float) (smooth(u / 0.22) * smooth((1.0 - u) / 0.10) * (0.74 + 0.26 * u));
        // Horizontal texture coordinate follows u, while vertical uses textureV, not v, so the
        // glint's v past 1 still samples inside the sprite.
        var textureU = sprite.getU0()
            + (sprite.getU1() - sprite.getU0()) * (float) u;
        var atlasV = sprite.getV0() + (sprite.getV1() - sprite.getV0())
            * (float) textureV;
        vertex(x, y, z, textureU, atlasV, color, alpha * close * tail, surface);
    }

    /**
     * Places a small glass crest at the wake's head in a frame whose right is the circle's
     * tangent; both axes are scaled by size × direction, so plane coordinates are in units of size
     * and direction −1 mirrors the shape.
     */
    @SuppressWarnings("java:S107")
    private void auraCrest(double radius, double height, double angle, double direction,
        double rise, double width, int color, float alpha, boolean borrowing,
        boolean repaying) {
        var x = this.cx + Math.sin(angle) * radius;
        var y = this.cy + height + rise * 0.32;
        var z = this.cz + Math.cos(angle) * radius;
        var close = nearFade(x, y, z, 0.28, 1.10) * frontFade(x, y, z, 0.32, 1.00);
        if (close <= 0.001F)
            return;
        // The crest shrinks along with its fade, at least 0.21 before that scaling.
        var size = Math.max(0.21, width * 0.92) * close;
        plane(
            x,
            y,
            z,
            Math.cos(angle) * direction * size,
            0,
            -Math.sin(angle) * direction * size,
            0,
            size * direction,
            0
        );
        alpha *= close;
        var accent = borrowing || repaying ? GOLD : color;
        glassFacet(-0.70, -0.18, -0.12, 0.72, 0.88, 0.12, 0.12, -0.40, color, 0.96F * alpha);
        planeGlow(-0.12, 0.72, 0.88, 0.12, 0.024, accent, 0.95F * alpha);
        planeLine(0.88, 0.12, 0.12, -0.40, 0.020, color, 0.76F * alpha);
        // Borrowing adds a gold stroke and repaying adds a small gold facet with a line, on top of
        // the shared facet, glow and line.
        if (borrowing)
            planeLine(-0.44, 0.58, -0.06, 0.92, 0.026, GOLD, 0.95F * alpha);
        else if (repaying) {
            glassFacet(-0.10, -0.62, 0.26, -0.46, 0.42, -0.94, 0.06, -0.84, GOLD, 0.94F * alpha);
            planeLine(0.26, -0.46, 0.42, -0.94, 0.023, GOLD, 0.95F * alpha);
        }
    }

    /**
     * Draws a four-sided hourglass above the target, with the filled half and the grain direction
     * depending on whether the debt is repaid.
     */
    private void debtHourglass(boolean repaying) {
        var x = this.cx;
        var rimY = this.cy + this.targetHeight * 0.45 + 0.12;
        var z = this.cz;
        var distance = Math.sqrt(x * x + rimY * rimY + z * z);
        // Size comes from the target's width clamped to 0.34..0.48 and grows by up to 25% between
        // 7 and 18 blocks away; a width of 0.6 gives max(0.34, 0.228) = 0.34.
        var fullSize = Math.min(0.48, Math.max(0.34, this.targetWidth * 0.38))
            * (1.0 + 0.25 * smooth((distance - 7.0) / 11.0));
        var y = rimY + fullSize * 0.90;
        var close = nearFade(x, y, z, 0.32, 1.25) * frontFade(x, y, z, 0.35, 1.30);
        var alpha = this.decorFade * close;
        if (alpha <= 0.001F)
            return;

        var size = fullSize * close;
        // The hourglass spins with time in opposite directions for repaying and borrowing.
        var rotation = this.seed * TAU
            + this.time * (repaying ? -0.018 : 0.024);
        var top = size * 0.78;
        var neck = size * 0.13;
        var bottom = size * 0.68;
        var upperY = y + size * 0.90;
        var upperNeckY = y + size * 0.04;
        var lowerNeckY = y - size * 0.04;
        var lowerY = y - size * 0.90;
        var warm = repaying ? 0xFFB653 : GOLD;
        var upperColor = repaying ? 0x8C673C : CYAN;
        var lowerColor = repaying ? 0xD78C36 : DEEP;
        // Each of four faces emits an upper frustum from the top rim to the neck and a lower one
        // from the neck to the base.
        for (var face = 0; face < 4; face++) {
            var a = rotation + face * TAU / 4.0;
            var b = rotation + (face + 1) * TAU / 4.0;
            var sa = Math.sin(a);
            var ca = Math.cos(a);
            var sb = Math.sin(b);
            var cb = Math.cos(b);
            quad3(
                x + sa * top,
                upperY,
                z + ca * top,
                x + sb * top,
                upperY,
                z + cb * top,
                x + sb * neck,
                upperNeckY,
                z + cb * neck,
                x + sa * neck,
                upperNeckY,
                z + ca * neck,
                FRACTURE,
                upperColor,
                alpha * (repaying ? 0.37F : 0.86F),
                0.08,
                0.08,
                0.92,
                0.92
            );
            quad3(
                x + sa * neck,
                lowerNeckY,
                z + ca * neck,
                x + sb * neck,
                lowerNeckY,
                z + cb * neck,
                x + sb * bottom,
                lowerY,
                z + cb * bottom,
                x + sa * bottom,
                lowerY,
                z + ca * bottom,
                FRACTURE,
                lowerColor,
                alpha * (repaying ? 0.94F : 0.55F),
                0.08,
                0.08,
                0.92,
                0.92
            );
            // The warm edge lines run along the lower half when repaying and the upper half
            // otherwise.
            var ax = x + sa * (repaying ? neck : top);
            var ay = repaying ? lowerNeckY : upperY;
            var az = z + ca * (repaying ? neck : top);
            var bx = x + sa * (repaying ? bottom : neck);
            var by = repaying ? lowerY : upperNeckY;
            var bz = z + ca * (repaying ? bottom : neck);
            line(ax, ay, az, bx, by, bz, size * 0.16, warm, 0.20F * alpha, RIBBON, 0, 1);
            line(ax, ay, az, bx, by, bz, size * 0.045, warm, 0.94F * alpha, STROKE, 0, 1);
            // Rim strokes go on alternating faces only: even faces on the top rim when borrowing,
            // odd faces on the bottom rim when repaying.
            if ((face & 1) == (repaying ? 1 : 0)) {
                var radius = repaying ? bottom : top;
                var yy = repaying ? lowerY : upperY;
                line(
                    x + sa * radius,
                    yy,
                    z + ca * radius,
                    x + sb * radius,
                    yy,
                    z + cb * radius,
                    size * 0.055,
                    warm,
                    0.92F * alpha,
                    STROKE,
                    0,
                    1
                );
            }
        }

        // Three grains cycle through the neck, offset by thirds, moving the opposite way when
        // repaying.
        for (var grain = 0; grain < 3; grain++) {
            var p = fraction(this.time * 0.025 + grain / 3.0);
            var motion = (float) (smooth(p / 0.15) * smooth((1.0 - p) / 0.15));
            var yy = y + (p - 0.5) * size * 1.30 * (repaying ? -1 : 1);
            billboard(x, yy, z, false);
            stamp(
                SHARD,
                0,
                0,
                size * 0.055,
                size * 0.13,
                0,
                warm,
                0.85F * alpha * motion
            );
        }
    }

    /**
     * Draws small symbols attached to the view: billboarding at the origin puts the frame on the
     * eye, and each symbol sits left or right, slightly below and about 0.9 ahead.
     */
    private void selfAura(boolean borrowing, boolean repaying) {
        var faster = !repaying && this.options.secondary() >= 1.0F;
        var color = repaying ? GOLD : faster ? CYAN : VIOLET;
        var rate = repaying ? 0.012 : faster ? 0.045 : 0.015;
        var bands = this.detail == 0 ? 1 : 2;
        billboard(0.0, 0.0, 0.0, false);
        var rightX = this.rx;
        var rightY = this.ry;
        var rightZ = this.rz;
        var upX = this.ux;
        var upY = this.uy;
        var upZ = this.uz;
        for (var side = -1; side <= 1; side += 2) {
            for (var band = 0; band < bands; band++) {
                // The right side is offset by 0.37 in its cycle, so the two sides do not move
                // together.
                var p = fraction(this.time * rate + band / (double) bands
                    + (side > 0 ? 0.37 : 0.0));
                var rising = faster ? p : 1.0 - p;
                var horizontal = side * (0.46 + 0.018 * Math.sin(p * Math.PI));
                var vertical = -0.40 + 0.14 * rising;
                var depth = 0.86 + p * 0.10;
                var px = rightX * horizontal + upX * vertical + this.viewFx * depth;
                var py = rightY * horizontal + upY * vertical + this.viewFy * depth;
                var pz = rightZ * horizontal + upZ * vertical + this.viewFz * depth;
                // Each symbol's plane mixes the right vector with the forward vector, signed by
                // the side, so the two planes tilt in opposite directions while keeping the
                // camera's up.
                plane(
                    px,
                    py,
                    pz,
                    rightX * 0.939693 + this.viewFx * side * 0.342020,
                    rightY * 0.939693 + this.viewFy * side * 0.342020,
                    rightZ * 0.939693 + this.viewFz * side * 0.342020,
                    upX,
                    upY,
                    upZ
                );
                var motion = (float) (smooth(p / 0.16) * smooth((1.0 - p) / 0.18));
                var bandAlpha = this.fade * (0.42F + 0.58F * motion)
                    * (this.detail == 0 ? 0.64F : 0.82F);
                // The symbol radius shrinks slightly over each cycle, from 0.12 to 0.095.
                var radius = 0.095 + 0.025 * (1.0 - p);
                var start = side > 0 ? 0.15 : Math.PI + 0.15;
                arc(radius, start, start + 2.68, 0.036, color, 0.65F * bandAlpha, RIBBON);
                arc(radius, start + 0.30, start + 1.62, 0.010, ICE, 0.76F * bandAlpha, STROKE);
                if (repaying) {
                    // Repaying draws two or three small L-shaped gold marks stacked vertically
                    // instead of chevrons.
                    for (var row = 0; row < (this.detail == 0 ? 2 : 3); row++) {
                        var y0 = -0.042 + row * 0.041;
                        planeLine(-0.029, y0 + 0.016, -0.029, y0 - 0.015, 0.012, GOLD, 0.90F * bandAlpha);
                        planeLine(-0.029, y0 - 0.015, 0.026, y0 - 0.015, 0.012, GOLD, 0.90F * bandAlpha);
                    }
                } else {
                    // The chevron points up for the faster aura and down otherwise; borrowing adds
                    // a gold one underneath.
                    var direction = faster ? 1.0 : -1.0;
                    planeLine(-0.046, -0.024 * direction, 0.000, 0.023 * direction, 0.014,
                        ICE, 0.91F * bandAlpha);
                    planeLine(0.000, 0.023 * direction, 0.046, -0.024 * direction, 0.014,
                        ICE, 0.91F * bandAlpha);
                    if (borrowing) {
                        planeLine(-0.040, -0.074, 0.000, -0.030, 0.012, GOLD, 0.91F * bandAlpha);
                        planeLine(0.000, -0.030, 0.040, -0.074, 0.012, GOLD, 0.91F * bandAlpha);
                    }
                }
            }
        }
    }

    /**
     * A scale under 0.25 is used as the radius as it stands; larger scales are enlarged to fit the
     * target's width.
     */
    private void frozen() {
        var r = this.options.scale() < 0.25
            ? this.options.scale()
            : Math.max(this.options.scale() * 1.25, this.targetWidth * 0.78 + 0.12);
        billboard(this.cx, this.cy, this.cz, true);
        stamp(DIAL, 0, 0, r, r, 0, ICE, 0.30F * this.decorFade);
        var angle = 0.65;
        planeGlow(0, 0, Math.sin(angle) * r * 0.68, Math.cos(angle) * r * 0.68, 0.022, GOLD,
            0.72F * this.decorFade);
        planeLine(0, 0, -r * 0.35, r * 0.25, 0.034, ICE, 0.65F * this.decorFade);
        // 3 or 6 shards around the dial, every third gold.
        for (var i = 0; i < (this.detail == 0 ? 3 : 6); i++) {
            var a = i * TAU / (this.detail == 0 ? 3 : 6) + this.seed;
            stamp(SHARD, Math.sin(a) * r * 1.09, Math.cos(a) * r * 1.09, r * 0.085, r * 0.22, -a,
                i % 3 == 0 ? GOLD : ICE, 0.78F * this.decorFade);
        }

        // Two horizontal cyan arcs ring the centre when detail allows and the radius exceeds 0.25.
        if (this.detail > 0 && r > 0.25) {
            var rr = r * 1.05;
            plane(this.cx, this.cy, this.cz, 1, 0, 0, 0, 0, -1);
            arc(rr, this.seed, this.seed + 1.3, 0.055, CYAN, 0.45F * this.decorFade, RIBBON);
            arc(rr, this.seed + 3.1, this.seed + 4.5, 0.055, CYAN, 0.45F * this.decorFade, RIBBON);
        }
    }

    /**
     * phase holds the yaw in degrees and is converted to radians here.
     */
    private void anchor() {
        var yaw = this.options.phase() * Math.PI / 180.0;
        if (this.detail > 0) {
            // Above minimal detail, four sides and two bowls each draw a triangle, a quad whose
            // last two corners coincide, from a rim edge at ±0.56 to the centre 0.95 up, with a
            // gold rim line.
            for (var side = 0; side < 4; side++) {
                var a = yaw + side * Math.PI / 2.0;
                var b = a + Math.PI / 2.0;
                var ax = this.cx + Math.cos(a) * 0.30;
                var az = this.cz + Math.sin(a) * 0.30;
                var bx = this.cx + Math.cos(b) * 0.30;
                var bz = this.cz + Math.sin(b) * 0.30;
                for (var bowl = -1; bowl <= 1; bowl += 2) {
                    var y0 = this.cy + 0.95 + bowl * 0.56;
                    quad3(ax, y0, az, bx, y0, bz, this.cx, this.cy + 0.95, this.cz, this.cx, this.cy + 0.95, this.cz,
                        FRACTURE, CYAN, 0.56F * this.fade, 0, 0, 1, 1);
                    line(ax, y0, az, bx, y0, bz, 0.035, GOLD, 0.69F * this.fade, STROKE, 0, 1);
                }
            }
        }

        // A horizontal frame 0.08 above the centre for the dial and arc.
        ground(this.cx, this.cy + 0.08, this.cz);
        stamp(DIAL, 0, 0, 0.60, 0.60, yaw, GOLD, 0.56F * this.fade);
        arc(0.68, yaw, yaw + 4.8, 0.075, CYAN, 0.49F * this.fade, RIBBON);
        // A vertical plane facing along yaw, 0.95 up, carries the gold bars and the ICE crossing
        // lines.
        plane(this.cx, this.cy + 0.95, this.cz, Math.cos(yaw), 0.0, Math.sin(yaw), 0.0, 1.0, 0.0);
        var w = 0.24;
        var h = 0.60;
        planeGlow(-w, h, w, h, 0.035, GOLD, 0.61F * this.fade);
        planeGlow(-w, -h, w, -h, 0.035, GOLD, 0.61F * this.fade);
        planeGlow(-w, h, w, -h, 0.030, ICE, 0.46F * this.fade);
        planeGlow(w, h, -w, -h, 0.030, ICE, 0.46F * this.fade);
        billboard(this.cx, this.cy + 0.95, this.cz, false);
        stamp(HALO, 0, 0, 0.20, 0.65, 0, CYAN, 0.24F * this.fade);
        // Motes drift upward through the halo in a sine wiggle, 2 or 5 by detail.
        for (var i = 0; i < (this.detail == 0 ? 2 : 5); i++) {
            var p = fraction(this.time * 0.018 + i * 0.2);
            stamp(
                SHARD,
                Math.sin(p * TAU) * 0.10,
                (p - 0.5) * 0.90,
                0.025,
                0.06,
                0,
                GOLD,
                0.67F * this.fade
            );
        }
    }

    /**
     * Draws one segment of the path from (cx, cy, cz) to that point plus (dx, dy, dz), offset by a
     * helix of 1.5 turns whose amplitude is coil × sin(πt), so it is zero at both ends.
     */
    private void pathSegment(
        double t0,
        double t1,
        double width,
        int color,
        float alpha,
        int material,
        double coil,
        double phase
    ) {
        var dx = this.options.dx();
        var dy = this.options.dy();
        var dz = this.options.dz();
        var length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length < 0.0001)
            return;

        // The right vector is horizontal and perpendicular to the path; a vertical path falls back
        // to +x.
        double rightX = -dz;
        var rightY = 0.0;
        double rightZ = dx;
        var norm = Math.hypot(rightX, rightZ);
        if (norm < 0.0001) {
            rightX = 1.0;
            rightZ = 0.0;
            norm = 1.0;
        }
        rightX /= norm;
        rightZ /= norm;

        // up is right × d / |d|; right is a unit vector perpendicular to d, so up is also a unit
        // vector and the three are mutually perpendicular.
        var upX = -dy * rightZ / length;
        var upY = (dx * rightZ - dz * rightX) / length;
        var upZ = dy * rightX / length;
        var a0 = t0 * TAU * 1.5 + phase;
        var a1 = t1 * TAU * 1.5 + phase;
        var e0 = Math.sin(t0 * Math.PI) * coil;
        var e1 = Math.sin(t1 * Math.PI) * coil;
        var ax = this.cx + dx * t0 + (rightX * Math.sin(a0) + upX * Math.cos(a0)) * e0;
        // rightY is 0, so the y coordinate only gets the up term.
        var ay = this.cy + dy * t0 + upY * Math.cos(a0) * e0;
        var az = this.cz + dz * t0 + (rightZ * Math.sin(a0) + upZ * Math.cos(a0)) * e0;
        var bx = this.cx + dx * t1 + (rightX * Math.sin(a1) + upX * Math.cos(a1)) * e1;
        var by = this.cy + dy * t1 + upY * Math.cos(a1) * e1;
        var bz = this.cz + dz * t1 + (rightZ * Math.sin(a1) + upZ * Math.cos(a1)) * e1;
        var close = nearFade((ax + bx) * 0.5, (ay + by) * 0.5, (az + bz) * 0.5, 0.08, 0.48);
        // Bolt segments are also narrowed and faded as they approach the camera plane, and dropped
        // when behind it.
        if (this.options.shape() == TemporalGlyphOptions.BOLT) {
            var depthA = ax * this.viewFx + ay * this.viewFy + az * this.viewFz;
            var depthB = bx * this.viewFx + by * this.viewFy + bz * this.viewFz;
            var front = (float) smooth((Math.min(depthA, depthB) - 0.20) / 0.65);
            if (front <= 0.001F)
                return;
            width *= front;
            close *= front;
        }
        line(ax, ay, az, bx, by, bz, width, color, alpha * close, material, t0, t1);
    }

    /**
     * Draws the lance head from the path fraction t0 to the tip as a glass shape facing the
     * camera.
     */
    private void lanceHead(double t0, double width, float alpha) {
        var ax = this.cx + this.options.dx() * t0;
        var ay = this.cy + this.options.dy() * t0;
        var az = this.cz + this.options.dz() * t0;
        var bx = this.cx + this.options.dx();
        var by = this.cy + this.options.dy();
        var bz = this.cz + this.options.dz();
        var depthA = ax * this.viewFx + ay * this.viewFy + az * this.viewFz;
        var depthB = bx * this.viewFx + by * this.viewFy + bz * this.viewFz;
        var close = smooth((Math.min(depthA, depthB) - 0.20) / 0.65);
        if (close <= 0.001)
            return;
        width *= close;
        var dx = bx - ax;
        var dy = by - ay;
        var dz = bz - az;
        var mx = (ax + bx) * 0.5;
        var my = (ay + by) * 0.5;
        var mz = (az + bz) * 0.5;
        // The side vector is d × midpoint, perpendicular to both the segment and the direction to
        // the eye, so the head faces the camera.
        var sideX = dy * mz - dz * my;
        var sideY = dz * mx - dx * mz;
        var sideZ = dx * my - dy * mx;
        var length = Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
        // When the segment points at the eye the cross product vanishes, so a horizontal
        // perpendicular is used, and +x if that vanishes too.
        if (length < 1.0e-8) {
            sideX = -dz;
            sideY = 0.0;
            sideZ = dx;
            length = Math.hypot(sideX, sideZ);
        }
        if (length < 1.0e-8) {
            sideX = 1.0;
            sideY = 0.0;
            sideZ = 0.0;
            length = 1.0;
        }
        sideX /= length;
        sideY /= length;
        sideZ /= length;
        alpha *= (float) close * nearFade(mx, my, mz, 0.18, 0.85);
        if (alpha <= 0.001F)
            return;
        // right is the unnormalised segment, so plane x runs 0 at the shoulder to 1 at the tip; up
        // is the unit side scaled by width.
        plane(ax, ay, az, dx, dy, dz, sideX * width, sideY * width, sideZ * width);
        glassFacet(0.00, 0.15, 0.20, 0.57, 1.00, 0.026, 0.34, 0.08, CYAN, 0.91F * alpha);
        glassFacet(0.08, -0.14, 0.34, -0.43, 1.00, -0.026, 0.46, -0.064, DEEP, 0.86F * alpha);
        if (this.detail == 0) {
            planeLine(0.20, 0.57, 1.00, 0.026, 0.038, ICE, 0.89F * alpha);
            planeLine(0.34, -0.43, 1.00, -0.026, 0.032, CYAN, 0.73F * alpha);
        } else {
            planeGlow(0.20, 0.57, 1.00, 0.026, 0.038, ICE, 0.89F * alpha);
            planeGlow(0.34, -0.43, 1.00, -0.026, 0.032, CYAN, 0.73F * alpha);
            planeLine(0.00, 0.15, 0.20, 0.57, 0.026, CYAN, 0.48F * alpha);
            planeLine(0.055, 0.26, 0.17, 0.50, 0.040, GOLD, 0.83F * alpha);
        }
    }

    /**
     * Smoothstep of the point's depth along the view between start and end: 0 at or behind start,
     * 1 beyond end.
     */
    private float frontFade(double x, double y, double z, double start, double end) {
        return (float) smooth((x * this.viewFx + y * this.viewFy + z * this.viewFz
            - start) / (end - start));
    }

    /**
     * A horizontal frame with right +x and up −z.
     */
    private void ground(double x, double y, double z) {
        plane(x, y, z, 1.0, 0.0, 0.0, 0.0, 0.0, -1.0);
    }

    /**
     * Only stores the frame; nothing is drawn until a helper reads it.
     */
    private void plane(
        double x,
        double y,
        double z,
        double rightX,
        double rightY,
        double rightZ,
        double upX,
        double upY,
        double upZ
    ) {
        this.ox = x;
        this.oy = y;
        this.oz = z;
        this.rx = rightX;
        this.ry = rightY;
        this.rz = rightZ;
        this.ux = upX;
        this.uy = upY;
        this.uz = upZ;
    }

    /**
     * right is the horizontal unit perpendicular (−dz, 0, dx) / length and up is +y; it returns
     * false when there is no horizontal direction, and the frame is then left unchanged.
     */
    private boolean wallPlane(double x, double y, double z) {
        var length = Math.hypot(this.options.dx(), this.options.dz());
        if (length < 1.0e-5)
            return false;
        plane(x, y, z, -this.options.dz() / length, 0.0, this.options.dx() / length, 0.0, 1.0, 0.0);
        return true;
    }

    /**
     * With following set and an entity target, the camera-relative point is scaled by 1 minus the
     * helper's fraction, which moves it toward the eye.
     */
    private void billboard(double x, double y, double z, boolean following) {
        if (following && this.options.entityId() >= 0) {
            var keep = 1.0 - TemporalGlyphGeometry.bodyFrontFraction(
                x,
                y,
                z,
                this.targetWidth,
                this.targetHeight
            );
            x *= keep;
            y *= keep;
            z *= keep;
        }

        // right and up are the camera rotation applied to +x and +y, taken from the first two
        // columns of the quaternion's rotation matrix, so the frame faces the camera.
        var q = this.camera.rotation();
        plane(
            x,
            y,
            z,
            1.0f - 2.0f * (q.y() * q.y() + q.z() * q.z()),
            2.0f * (q.x() * q.y() + q.w() * q.z()),
            2.0f * (q.x() * q.z() - q.w() * q.y()),
            2.0f * (q.x() * q.y() - q.w() * q.z()),
            1.0f - 2.0f * (q.x() * q.x() + q.z() * q.z()),
            2.0f * (q.y() * q.z() + q.w() * q.x())
        );
    }

    /**
     * Draws a rectangle with half extents w and h centred at (px, py) in the current frame and
     * rotated by angle. Corners run bottom-left, bottom-right, top-right, top-left; at angle 0 the
     * first is (px − w, py − h).
     */
    @SuppressWarnings("java:S107")
    private void stamp(int material, double px, double py, double w, double h, double angle,
        int color, float alpha) {
        // Empty, inverted or invisible stamps are skipped.
        if (alpha <= 0.001F || w <= 0.0 || h <= 0.0)
            return;
        var c = Math.cos(angle);
        var s = Math.sin(angle);
        var ax = px - w * c + h * s;
        var ay = py - w * s - h * c;
        var bx = px + w * c + h * s;
        var by = py + w * s - h * c;
        var dx = px - w * c - h * s;
        var dy = py - w * s + h * c;
        var ex = px + w * c - h * s;
        var ey = py + w * s + h * c;
        // The near fade is measured at the stamp's centre in camera space, so the whole quad fades
        // together.
        var close = nearFade(
            this.ox + this.rx * px + this.ux * py,
            this.oy + this.ry * px + this.uy * py,
            this.oz + this.rz * px + this.uz * py,
            0.12,
            0.65
        );
        quad3(
            this.ox + this.rx * ax + this.ux * ay,
            this.oy + this.ry * ax + this.uy * ay,
            this.oz + this.rz * ax + this.uz * ay,
            this.ox + this.rx * bx + this.ux * by,
            this.oy + this.ry * bx + this.uy * by,
            this.oz + this.rz * bx + this.uz * by,
            this.ox + this.rx * ex + this.ux * ey,
            this.oy + this.ry * ex + this.uy * ey,
            this.oz + this.rz * ex + this.uz * ey,
            this.ox + this.rx * dx + this.ux * dy,
            this.oy + this.ry * dx + this.uy * dy,
            this.oz + this.rz * dx + this.uz * dy,
            material,
            color,
            alpha * close,
            0,
            0,
            1,
            1
        );
    }

    /**
     * Writes one quad whose texture rectangle (u0..u1, v0..v1) is a fraction of the material
     * sprite's atlas area.
     */
    @SuppressWarnings("java:S107")
    private void quad3(
        double ax,
        double ay,
        double az,
        double bx,
        double by,
        double bz,
        double cx,
        double cy,
        double cz,
        double dx,
        double dy,
        double dz,
        int material,
        int color,
        float alpha,
        double u0,
        double v0,
        double u1,
        double v1
    ) {
        // Nearly invisible quads are skipped before any scene-texture request.
        if (alpha <= 0.001F)
            return;
        var sprite = this.materials[material];
        var ua = sprite.getU0() + (sprite.getU1() - sprite.getU0()) * (float) u0;
        var ub = sprite.getU0() + (sprite.getU1() - sprite.getU0()) * (float) u1;
        var va = sprite.getV0() + (sprite.getV1() - sprite.getV0()) * (float) v0;
        var vb = sprite.getV0() + (sprite.getV1() - sprite.getV0()) * (float) v1;
        // Surface codes: 1 for FRACTURE, 2 for VEIL, 0 for the rest, and any non-zero code becomes
        // 3 inside a WALL, so a FRACTURE facet on a wall writes 3.
        var surface = material == FRACTURE ? 1 : material == VEIL ? 2 : 0;
        if (surface != 0 && this.options.shape() == TemporalGlyphOptions.WALL)
            surface = 3;
        // Only scene-sampling surfaces request the scene texture.
        if (surface != 0)
            TemporalParticleRenderType.requireSceneTexture();
        // The corners get (u0,v0), (u1,v0), (u1,v1), (u0,v1) in that order.
        vertex(ax, ay, az, ua, va, color, alpha, surface);
        vertex(bx, by, bz, ub, va, color, alpha, surface);
        vertex(cx, cy, cz, ub, vb, color, alpha, surface);
        vertex(dx, dy, dz, ua, vb, color, alpha, surface);
    }

    /**
     * Draws a STROKE line between two points given in the current frame's 2D coordinates.
     */
    @SuppressWarnings("java:S107")
    private void planeLine(double x0, double y0, double x1, double y1, double width, int color, float alpha) {
        line(
            this.ox + this.rx * x0 + this.ux * y0,
            this.oy + this.ry * x0 + this.uy * y0,
            this.oz + this.rz * x0 + this.uz * y0,
            this.ox + this.rx * x1 + this.ux * y1,
            this.oy + this.ry * x1 + this.uy * y1,
            this.oz + this.rz * x1 + this.uz * y1,
            width,
            color,
            alpha,
            STROKE,
            0,
            1
        );
    }

    /**
     * Draws a wide, faint RIBBON halo, 4.5 × width at 24% alpha, and then the core line over it.
     */
    @SuppressWarnings("java:S107")
    private void planeGlow(
        double x0,
        double y0,
        double x1,
        double y1,
        double width,
        int color,
        float alpha
    ) {
        line(
            this.ox + this.rx * x0 + this.ux * y0,
            this.oy + this.ry * x0 + this.uy * y0,
            this.oz + this.rz * x0 + this.uz * y0,
            this.ox + this.rx * x1 + this.ux * y1,
            this.oy + this.ry * x1 + this.uy * y1,
            this.oz + this.rz * x1 + this.uz * y1,
            width * 4.5,
            color,
            alpha * 0.24F,
            RIBBON,
            0,
            1
        );
        planeLine(x0, y0, x1, y1, width, color, alpha);
    }

    /**
     * Draws an arc in the current frame, with angle 0 along up and positive angles toward right;
     * segments scale with steps, e.g. steps 48 gives 48 for a full turn, 24 for half, and at least
     * 4.
     */
    @SuppressWarnings("java:S107")
    private void arc(double radius, double a0, double a1, double width, int color, float alpha,
        int material) {
        // A tiny radius or almost no alpha skips the arc.
        if (radius <= 0.001 || alpha <= 0.001)
            return;
        var count = Math.max(4, (int) Math.ceil(this.steps * Math.abs(a1 - a0) / TAU));
        for (var i = 0; i < count; i++) {
            var t0 = i / (double) count;
            var t1 = (i + 1) / (double) count;
            var a = a0 + (a1 - a0) * t0;
            var b = a0 + (a1 - a0) * t1;
            var x0 = Math.sin(a) * radius;
            var y0 = Math.cos(a) * radius;
            var x1 = Math.sin(b) * radius;
            var y1 = Math.cos(b) * radius;
            // RIBBON arcs spread the ribbon texture along the whole arc; other materials repeat
            // the full sprite on each segment.
            line(
                this.ox + this.rx * x0 + this.ux * y0,
                this.oy + this.ry * x0 + this.uy * y0,
                this.oz + this.rz * x0 + this.uz * y0,
                this.ox + this.rx * x1 + this.ux * y1,
                this.oy + this.ry * x1 + this.uy * y1,
                this.oz + this.rz * x1 + this.uz * y1,
                width,
                color,
                alpha,
                material,
                material == RIBBON ? t0 : 0,
                material == RIBBON ? t1 : 1
            );
        }
    }

    /**
     * Widens the segment into a quad along d × midpoint, a direction perpendicular to both the
     * segment and the line of sight, so the strip faces the camera.
     */
    @SuppressWarnings("java:S107")
    private void line(
        double ax,
        double ay,
        double az,
        double bx,
        double by,
        double bz,
        double width,
        int color,
        float alpha,
        int material,
        double u0,
        double u1
    ) {
        if (alpha <= 0.001 || width <= 0.0)
            return;
        var dx = bx - ax;
        var dy = by - ay;
        var dz = bz - az;
        // Degenerate segments are dropped before any normalising.
        if (dx * dx + dy * dy + dz * dz < 1.0e-12)
            return;

        var mx = (ax + bx) * 0.5;
        var my = (ay + by) * 0.5;
        var mz = (az + bz) * 0.5;
        var sx = dy * mz - dz * my;
        var sy = dz * mx - dx * mz;
        var sz = dx * my - dy * mx;
        var n = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // A segment pointing at the eye makes the cross product vanish; the fallbacks match
        // lanceHead's.
        if (n < 1.0e-8) {
            sx = -dz;
            sy = 0.0;
            sz = dx;
            n = Math.hypot(sx, sz);
        }
        if (n < 1.0e-8) {
            sx = 1.0;
            sy = 0.0;
            sz = 0.0;
            n = 1.0;
        }
        // Scales the side vector to half the width, so the quad's total width equals width.
        var f = width * 0.5 / n;
        sx *= f;
        sy *= f;
        sz *= f;
        quad3(
            ax - sx,
            ay - sy,
            az - sz,
            bx - sx,
            by - sy,
            bz - sz,
            bx + sx,
            by + sy,
            bz + sz,
            ax + sx,
            ay + sy,
            az + sz,
            material,
            color,
            alpha,
            u0,
            0.0,
            u1,
            1.0
        );
    }

    /**
     * Writes one vertex to the current buffer, so it may only run inside render. The surface code
     * is passed through the light attribute, and alpha is clamped to 0..1.
     */
    private void vertex(
        double x,
        double y,
        double z,
        float u,
        float v,
        int color,
        float alpha,
        int surface
    ) {
        this.buffer.addVertex((float) x, (float) y, (float) z)
            .setUv(u, v)
            .setColor(
                (color >> 16 & 0xFF) / 255.0F,
                (color >> 8 & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F,
                Mth.clamp(alpha, 0.0F, 1.0F)
            )
            .setLight(surface);
    }

    /**
     * The fractional part, also for negatives: −0.25 gives 0.75.
     */
    private static double fraction(double value) {
        return value - Math.floor(value);
    }

    /**
     * Smoothstep of the value clamped to 0..1: 0.5 gives 0.5 and 0.25 gives 0.15625.
     */
    private static double smooth(double v) {
        v = Mth.clamp(v, 0.0, 1.0);
        return v * v * (3.0 - 2.0 * v);
    }

    /**
     * Cubic ease-out on the clamped value: 0.5 gives 1 − 0.125 = 0.875.
     */
    private static double easeOut(double v) {
        return 1.0 - Math.pow(1.0 - Mth.clamp(v, 0.0, 1.0), 3.0);
    }

    /**
     * Smoothstep of the distance from the eye between start and end: 0 inside start, 1 beyond end.
     */
    private static float nearFade(double x, double y, double z, double start, double end) {
        return (float) smooth((Math.sqrt(x * x + y * y + z * z) - start) / (end - start));
    }

    /**
     * Spawns glyph particles and deduplicates sustained ones, keeping a weak reference map from
     * effect key to the particle that currently shows it.
     */
    public static final class Provider implements ParticleProvider<TemporalGlyphOptions> {
        private final SpriteSet sprites;
        /**
         * Insertion order lets the oldest key be evicted first; weak references let removed
         * particles be collected without this map keeping them alive.
         */
        private final Map<EffectKey, WeakReference<TemporalGlyphParticle>> active =
            new LinkedHashMap<>();
        /**
         * The map is cleared when the level or the sprite identity changes, so no particle from an
         * old level or old sprites is refreshed.
         */
        private WeakReference<ClientLevel> lastLevel = new WeakReference<>(null);
        private TextureAtlasSprite lastAtlas;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
            TemporalGlyphOptions options,
            ClientLevel level,
            double x,
            double y,
            double z,
            double dx,
            double dy,
            double dz
        ) {
            // The first sprite's identity stands for the current sprite set; a different object
            // means the set changed.
            var atlas = this.sprites.get(0, 5);
            if (this.lastLevel.get() != level || this.lastAtlas != atlas) {
                this.active.clear();
                this.lastLevel = new WeakReference<>(level);
                this.lastAtlas = atlas;
            }
            var minecraft = Minecraft.getInstance();
            var setting = minecraft.options.particles().get();
            // The local player's own aura is still created at minimal detail, matching the early
            // return in render.
            var localAura = minecraft.player != null
                && options.entityId() == minecraft.player.getId();
            if (setting == ParticleStatus.MINIMAL
                && options.shape() == TemporalGlyphOptions.AURA
                && !localAura)
                return null;
            // Non-sustained shapes always create a new particle and are not tracked.
            if (!sustained(options.shape()))
                return new TemporalGlyphParticle(level, x, y, z, options, this.sprites, setting);

            // Sustained effects refresh a recently ticked particle with the same key instead of spawning another.
            var now = level.getGameTime();
            // Drops entries whose particle was collected or died, or that have not ticked for more
            // than 3 game ticks, measured from creation if they never ticked.
            this.active.values().removeIf(ref -> {
                var p = ref.get();
                return p == null || !p.isAlive()
                    || now - (p.lastTickTime == Long.MIN_VALUE ? p.createdAt : p.lastTickTime) > 3L;
            });
            // The key is built before lookup; entity-bound effects ignore the spawn position, so
            // they match as the entity moves.
            var key = EffectKey.of(options, x, y, z);
            var reference = this.active.get(key);
            var prior = reference == null ? null : reference.get();
            // Reuses the prior particle only if it ticked, or was created, within the last 2
            // ticks, and then returns null so nothing new is spawned.
            if (prior != null && prior.isAlive()
                && (prior.lastTickTime == Long.MIN_VALUE
                    ? now >= prior.createdAt && now - prior.createdAt <= 2L
                    : now - prior.lastTickTime <= 2L)) {
                prior.refresh(options);
                return null;
            }

            var created = new TemporalGlyphParticle(level, x, y, z, options, this.sprites, setting);
            // At 128 entries the oldest insertion is evicted before the new particle is added.
            if (this.active.size() >= 128)
                this.active.remove(this.active.keySet().iterator().next());
            this.active.put(key, new WeakReference<>(created));
            return created;
        }
    }

    /**
     * The identity of a sustained effect, used as the Provider's map key.
     */
    private record EffectKey(
        int shape,
        int entity,
        double x,
        double y,
        double z,
        float dx,
        float dz,
        float scale,
        float secondary,
        int orientation
    ) {
        /**
         * Entity-bound keys keep only shape and entity, plus −1 for an idle MARK so the idle and
         * hit marks on one entity stay separate.
         */
        static EffectKey of(TemporalGlyphOptions options, double x, double y, double z) {
            if (options.entityId() >= 0)
                return new EffectKey(
                    options.shape(),
                    options.entityId(),
                    0.0,
                    0.0,
                    0.0,
                    0.0F,
                    0.0F,
                    0.0F,
                    options.shape() == TemporalGlyphOptions.MARK && options.secondary() < 0.0F
                        ? -1.0F
                        : 0.0F,
                    0
                );
            // Position keys compare exact coordinates, the horizontal direction, scale and
            // secondary; ANCHOR also keys on its phase so that differently oriented anchors stay
            // separate.
            return new EffectKey(
                options.shape(),
                -1,
                x,
                y,
                z,
                options.dx(),
                options.dz(),
                options.scale(),
                options.secondary(),
                options.shape() == TemporalGlyphOptions.ANCHOR ? options.phase() : 0
            );
        }
    }
}
