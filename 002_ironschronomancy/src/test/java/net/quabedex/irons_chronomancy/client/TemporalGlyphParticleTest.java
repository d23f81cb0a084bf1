/*
 * A single test that runs fifteen TemporalVisuals calls on the server level and checks what the
 * client then draws with TemporalParticleRenderType. The player and a zombie get client copies
 * first. For each shape the order is fixed: reset the particle engine's level, run the call, pass
 * the sent particles to the client, tick once, and render at partial tick 0.5.
 */
package net.quabedex.irons_chronomancy.client;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.TestWorld;
import net.quabedex.irons_chronomancy.client.particle.TemporalParticleRenderType;
import net.quabedex.irons_chronomancy.time.TemporalVisuals;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import standin.neoforge.NeoForgeClient;

import static org.junit.jupiter.api.Assertions.*;

/** The glyph particles the server's visuals send, made by the mod's provider on the client and drawn with its render type. */
@Tag("client")
class TemporalGlyphParticleTest {
    @Test
    void eachGlyphShapeEmitsGeometryFromItsOptions() throws Exception {
        Minecraft mc = NeoForgeClient.start();
        TestWorld w = TestWorld.start();
        // This clears a player left on the shared Minecraft instance by an earlier test before
        // joining.
        mc.player = null;
        NeoForgeClient.join(w.level);
        NeoForgeClient.spawn(w.player);
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 4);
        // The zombie needs a client copy because the entity-based shapes target it.
        NeoForgeClient.spawn(zombie);
        ServerLevel level = w.level;
        Vec3 at = new Vec3(0, 1, 4), east = new Vec3(1, 0, 0);
        List<Runnable> shapes = List.of(
                () -> TemporalVisuals.dilatedBoundary(level, at, 3, 0, 14),
                () -> TemporalVisuals.wall(level, at, east, 2, 1.5, 14),
                () -> TemporalVisuals.pulse(level, at, 2),
                () -> TemporalVisuals.rewind(level, at, at.add(2, 0, 0)),
                () -> TemporalVisuals.paradoxMark(level, zombie, 0),
                () -> TemporalVisuals.impact(level, zombie),
                () -> TemporalVisuals.step(level, at, at.add(0, 0, 3)),
                () -> TemporalVisuals.timedAura(level, zombie, 0.5, 0),
                () -> TemporalVisuals.frozenAura(level, zombie, 0),
                () -> TemporalVisuals.beam(level, new Vec3(0, 1.5, 0), at),
                () -> TemporalVisuals.anchorEcho(level, at, 90, 14),
                () -> TemporalVisuals.paradoxHit(level, zombie, 2),
                () -> TemporalVisuals.debtBorrowing(level, zombie, 0),
                () -> TemporalVisuals.debtRepayment(level, zombie, 0),
                () -> TemporalVisuals.wallContact(level, at, east, 0.5));
        for (int shape = 0; shape < shapes.size(); shape++) {
            // Setting the level clears the engine's particles, so each frame holds only this
            // shape's glyphs.
            mc.particleEngine.setLevel(mc.level);
            shapes.get(shape).run();
            NeoForgeClient.receiveParticles(w.level);
            NeoForgeClient.tick();
            Map<String, List<Vertex>> frame = NeoForgeClient.renderFrame(0.5F);
            List<Vertex> glyph = frame.getOrDefault(TemporalParticleRenderType.INSTANCE.toString(), List.of());
            // The shape index in messages follows list order; for example, 2 is pulse.
            assertFalse(glyph.isEmpty(), "shape " + shape + " drew nothing");
            // Every glyph must be made of whole quads of four vertices.
            assertEquals(0, glyph.size() % 4, "shape " + shape + " drew a broken quad");
            // A NaN or infinite coordinate makes the sum non-finite, and UVs must stay within 0 to
            // 1 inclusive.
            assertTrue(glyph.stream().allMatch(v -> Float.isFinite(v.x + v.y + v.z) && v.u >= 0 && v.u <= 1 && v.v >= 0 && v.v <= 1),
                    "shape " + shape);
        }
    }
}
