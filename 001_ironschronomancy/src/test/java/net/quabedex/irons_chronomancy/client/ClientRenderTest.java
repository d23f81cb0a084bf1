/*
 * Renders the client copy of the server's player and mod entities into single frames and checks
 * what each render type received: vertex counts, heights, alpha and winding. Each test starts the
 * client and a fresh world, joins it and spawns the server player on the client as me; equipment
 * goes onto that client copy. A frame is a map from render-type name to vertices, and drawn turns
 * an absent type into an empty list, so a layer that draws nothing reads as zero vertices. A
 * cuboid counts 24 vertices, six quads of four.
 */
package net.quabedex.irons_chronomancy.client;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.TestWorld;
import net.quabedex.irons_chronomancy.entity.ChronoAfterimageEntity;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.time.TemporalEntityState;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import standin.forge.ForgeClient;
import top.theillusivec4.curios.api.CuriosApi;

import static org.junit.jupiter.api.Assertions.*;

// The client's renderers, layers, armour and render clock drawing the server's player and afterimage in one frame each
@Tag("client")
class ClientRenderTest {
    private TestWorld w;
    private AbstractClientPlayer me;

    @BeforeEach
    void start() throws Exception {
        ForgeClient.start();
        w = TestWorld.start();
        // Both client fields are set to null before the join, so each test joins from the same
        // empty client state.
        Minecraft.m_91087_().f_91074_ = null;
        Minecraft.m_91087_().connection = null;
        ForgeClient.join(w.level);
        // The server player's client copy; tests equip and read this, not w.player.
        me = (AbstractClientPlayer) ForgeClient.<Entity>spawn(w.player);
    }

    private void wear(Supplier<Item> item, EquipmentSlot slot) { me.m_8061_(slot, new ItemStack(item.get())); }

    private static List<Vertex> drawn(Map<String, List<Vertex>> frame, RenderType type) {
        return frame.getOrDefault(type.toString(), List.of());
    }

    /**
     * The player's own skin render type, the baseline the body's vertices are compared against.
     */
    private List<Vertex> skin(Map<String, List<Vertex>> frame) { return drawn(frame, RenderType.m_110458_(me.m_108560_())); }

    private static RenderType texture(String path) { return RenderType.m_110458_(IronsChronomancy.id(path)); }

    @Test
    void afterimageIsAFadingTranslucentCopyOfItsOwner() {
        // Player info with a slim model gives the owner a known skin texture, so the ghost's
        // render type can be built from it.
        ResourceLocation ownSkin = new ResourceLocation("skins", "chronomancer");
        (Minecraft.m_91087_().connection = new ClientPacketListener())
                .handlePlayerInfoUpdate(w.player.m_20148_(), new PlayerInfo(ownSkin, null, "slim"));
        // A 40-tick afterimage 2 blocks along x from its owner.
        ForgeClient.spawn(ChronoAfterimageEntity.spawn(w.level, w.player, new Vec3(2, 0, 0), 40));
        RenderType ghost = RenderType.m_110473_(ownSkin);
        // t carries across the outer loop, so frames are taken after 0, 10 and 38 client ticks in
        // total.
        int[] alpha = new int[3], ages = {0, 10, 38};
        for (int i = 0, t = 0; i < 3; i++) {
            for (; t < ages[i]; t++) ForgeClient.tick();
            Map<String, List<Vertex>> frame = ForgeClient.renderFrame(0);
            // Each frame's ghost has as many vertices as the owner's skin, so it is a full copy of
            // the body.
            assertEquals(skin(frame).size(), drawn(frame, ghost).size());
            // Alpha is the top byte of the first ghost vertex's packed colour.
            alpha[i] = drawn(frame, ghost).get(0).color >>> 24;
        }
        // Brightest at age 10 and never fully opaque: it fades in before that and out after.
        assertTrue(alpha[1] > alpha[0] && alpha[1] > alpha[2] && alpha[1] < 255);
    }

    @Test
    void capeDrawsOnlyWithTheChestplateAndNoElytra() {
        RenderType cape = texture("textures/models/armor/chronomancer_cape.png");
        assertTrue(drawn(ForgeClient.renderFrame(0), cape).isEmpty());
        wear(ModItems.CHRONOMANCER_CHESTPLATE, EquipmentSlot.CHEST);
        // 24 vertices: one cuboid.
        assertEquals(24, drawn(ForgeClient.renderFrame(0), cape).size());
        // With another chest item in the chestplate's place, the cape disappears.
        me.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42741_));
        assertTrue(drawn(ForgeClient.renderFrame(0), cape).isEmpty());
        wear(ModItems.CHRONOMANCER_CHESTPLATE, EquipmentSlot.CHEST);
        // The Angel Wings effect hides the cape even with the chestplate back on.
        me.m_7292_(new MobEffectInstance(MobEffectRegistry.ANGEL_WINGS.get()));
        assertTrue(drawn(ForgeClient.renderFrame(0), cape).isEmpty());
    }

    @Test
    void haloDrawsOverAHelmetWearer() {
        RenderType halo = texture("textures/entity/chronomancer_halo.png");
        assertTrue(drawn(ForgeClient.renderFrame(0), halo).isEmpty());
        wear(ModItems.CHRONOMANCER_HELMET, EquipmentSlot.HEAD);
        Map<String, List<Vertex>> frame = ForgeClient.renderFrame(0);
        List<Vertex> ring = drawn(frame, halo);
        // two tori of 64x8 quads, then 15 clock cuboids (12 hour ticks, the hub, 2 hands)
        assertEquals((2 * 64 * 8 + 15 * 6) * 4, ring.size());
        // Every halo vertex lies above the highest skin vertex, so the halo sits over the head.
        float headTop = (float) skin(frame).stream().mapToDouble(v -> v.y).max().orElseThrow();
        assertTrue(ring.stream().allMatch(v -> v.y > headTop));
        // Only the cuboids are checked, starting after the 1024 torus quads: the cross product of
        // two edges from the first vertex must point the same way as that vertex's normal.
        for (int quad = 2 * 64 * 8; quad < ring.size() / 4; quad++) {
            Vertex a = ring.get(quad * 4), b = ring.get(quad * 4 + 1), c = ring.get(quad * 4 + 2);
            Vector3f winding = new Vector3f(b.x - a.x, b.y - a.y, b.z - a.z).cross(c.x - a.x, c.y - a.y, c.z - a.z);
            assertTrue(winding.dot(a.nx, a.ny, a.nz) > 0, "cuboid face " + quad + " winds inward");
        }
    }

    @Test
    void skinLayerGuardHidesTheOverlaysWhileArmourIsWornAndRestoresThem() {
        // Bare, the skin draws 12 cuboids of 24; with chestplate and leggings it draws 7, five
        // fewer.
        assertEquals(12 * 24, skin(ForgeClient.renderFrame(0)).size());
        wear(ModItems.CHRONOMANCER_CHESTPLATE, EquipmentSlot.CHEST);
        wear(ModItems.CHRONOMANCER_LEGGINGS, EquipmentSlot.LEGS);
        assertEquals(7 * 24, skin(ForgeClient.renderFrame(0)).size());
        // After the frame, all five flags checked on the model are true again.
        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) Minecraft.m_91087_().m_91290_().m_114382_(me)).m_7200_();
        assertTrue(model.f_103378_.f_104207_ && model.f_103374_.f_104207_ && model.f_103375_.f_104207_
                && model.f_103376_.f_104207_ && model.f_103377_.f_104207_);
    }

    @Test
    void grimoireRendersOnTheBelt() {
        // The grimoire goes in the spellbook curio slot and is drawn as one quad under m_110792_'s
        // render type.
        CuriosApi.setCurio(me, "spellbook", new ItemStack(ModItems.GRIMOIRE_OF_AGES.get()));
        Map<String, List<Vertex>> frame = ForgeClient.renderFrame(0);
        List<Vertex> book = drawn(frame, Sheets.m_110792_());
        assertEquals(4, book.size());
        // Height is measured from the lowest skin vertex, so the book's mean height must sit 0.6
        // to 1.1 above the feet.
        double feet = skin(frame).stream().mapToDouble(v -> v.y).min().orElseThrow();
        double waist = book.stream().mapToDouble(v -> v.y).average().orElseThrow() - feet;
        assertTrue(waist > 0.6 && waist < 1.1, "grimoire at " + waist);
    }

    @Test
    void armourIsDrawnByItsGeckoLibRenderer() {
        wear(ModItems.CHRONOMANCER_HELMET, EquipmentSlot.HEAD);
        wear(ModItems.CHRONOMANCER_CHESTPLATE, EquipmentSlot.CHEST);
        wear(ModItems.CHRONOMANCER_LEGGINGS, EquipmentSlot.LEGS);
        wear(ModItems.CHRONOMANCER_BOOTS, EquipmentSlot.FEET);
        Map<String, List<Vertex>> frame = ForgeClient.renderFrame(0);
        ResourceLocation geo = IronsChronomancy.id("textures/item/armor/chronomancer_armor.png");
        // head, body, two arms, two legs, two boots: one geo cube each
        assertEquals(8 * 24, drawn(frame, RenderType.m_110431_(geo)).size());
        // Every other armor_cutout_no_cull type must be empty, so no second armour layer draws
        // alongside the geo renderer.
        assertTrue(frame.entrySet().stream().filter(e -> e.getKey().startsWith("armor_cutout_no_cull")
                && !e.getKey().contains(geo.toString())).allMatch(e -> e.getValue().isEmpty()));
    }

    @Test
    void frozenEntityIsNotTickedOnTheClientAndTheStateMessageSnapsItInPlace() {
        Zombie zombie = w.spawn(EntityType.f_20501_, 0, 0, 6);
        Zombie copy = ForgeClient.spawn(zombie);
        // The client copy is moved off the server position and given a velocity, so the snap below
        // can be seen.
        copy.m_7678_(0.5, 0, 6, 0, 0);
        copy.m_20256_(new Vec3(0.3, 0, 0));
        ForgeClient.tick();
        // One client tick advances its counter to 1.
        assertEquals(1, copy.f_19797_);
        // The freeze shows on the client by the time the call returns: frozen flag set, position
        // equal to the server zombie's and velocity zero.
        TimeStopManager.freezeTarget(w.level, w.player, zombie, 40);
        assertTrue(((TemporalEntityState) copy).chrono$frozen());
        assertEquals(zombie.m_20182_(), copy.m_20182_());
        assertEquals(Vec3.f_82478_, copy.m_20184_());
        copy.m_20256_(new Vec3(0.3, 0, 0));
        // Velocity is given again, yet five ticks change neither the counter nor the position.
        for (int i = 0; i < 5; i++) ForgeClient.tick();
        assertEquals(1, copy.f_19797_);
        assertEquals(zombie.m_20182_(), copy.m_20182_());
    }

    @Test
    void frozenEntityRendersAtItsHeldPartialTick() {
        ChronoAfterimageEntity ghost = ChronoAfterimageEntity.spawn(w.level, w.player, new Vec3(2, 0, 0), 40);
        ForgeClient.spawn(ghost);
        // the afterimage fades in over its first ticks: its echo body's alpha follows the partial tick it is drawn at
        RenderType echo = RenderType.m_234338_(IronsChronomancy.id("textures/particle/temporal_echo.png"));
        // Each get renders two frames, at partial ticks 0.3 and 1.0, and returns the echo body's
        // alpha from each.
        Supplier<List<Integer>> alphas = () -> List.of(0.3F, 1.0F).stream()
                .map(pt -> drawn(ForgeClient.renderFrame(pt), echo).get(0).color >>> 24).toList();
        assertNotEquals(alphas.get().get(0), alphas.get().get(1));
        TimeStopManager.freezeTarget(w.level, w.player, ghost, 40);
        // Once frozen, both partial ticks draw the same alpha.
        assertEquals(alphas.get().get(1), alphas.get().get(0));
    }
}
