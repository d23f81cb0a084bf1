/*
 * Client rendering tests that share one setup. start() boots the NeoForgeClient harness and a
 * TestWorld, resets the Minecraft singleton, joins the client to the server level and keeps the
 * client copy of the server player as me. Each test changes that copy or the world, then calls
 * NeoForgeClient.renderFrame. It checks the returned map from a render type's string form to the
 * vertices drawn with it, counted as four per quad and 24 per six-faced cuboid.
 */
package net.quabedex.irons_chronomancy.client;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.Arrays;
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
import net.minecraft.client.resources.PlayerSkin;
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

import standin.neoforge.NeoForgeClient;
import top.theillusivec4.curios.api.CuriosApi;

import static org.junit.jupiter.api.Assertions.*;

/** The client's renderers, layers and armour drawing the server's player and afterimage in one frame each. */
@Tag("client")
class ClientRenderTest {
    private TestWorld w;
    private AbstractClientPlayer me;

    @BeforeEach
    void start() throws Exception {
        NeoForgeClient.start();
        w = TestWorld.start();
        // Minecraft.getInstance() lives for the whole run, and the afterimage test installs a
        // connection on it, so both fields are cleared before each join.
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().connection = null;
        NeoForgeClient.join(w.level);
        me = (AbstractClientPlayer) NeoForgeClient.<Entity>spawn(w.player);
    }

    private void wear(Supplier<Item> item, EquipmentSlot slot) {
        me.setItemSlot(slot, new ItemStack(item.get()));
    }

    /**
     * A render type that the frame never used has no key and yields an empty list, so isEmpty()
     * means it was not drawn.
     */
    private static List<Vertex> drawn(Map<String, List<Vertex>> frame, RenderType type) {
        return frame.getOrDefault(type.toString(), List.of());
    }

    private List<Vertex> skin(Map<String, List<Vertex>> frame) {
        return drawn(frame, RenderType.entityCutoutNoCull(me.getSkin().texture()));
    }

    private static RenderType texture(String path) {
        return RenderType.entityCutoutNoCull(IronsChronomancy.id(path));
    }

    /**
     * A slim PlayerInfo under the server player's UUID makes the client see ownSkin for that
     * player. The loop renders at ages 0, 10 and 38: i=0 runs no ticks, i=1 ticks t=0..9 and i=2
     * ticks t=10..37. In each frame the translucent ghost must match the skin's vertex count.
     */
    @Test
    void afterimageIsAFadingTranslucentCopyOfItsOwner() {
        ClientPacketListener connection = new ClientPacketListener();
        ResourceLocation ownSkin = ResourceLocation.fromNamespaceAndPath("skins", "chronomancer");
        connection.handlePlayerInfoUpdate(w.player.getUUID(), new PlayerInfo(new PlayerSkin(ownSkin, null, PlayerSkin.Model.SLIM)));
        Minecraft.getInstance().connection = connection;
        NeoForgeClient.spawn(ChronoAfterimageEntity.spawn(w.level, w.player, new Vec3(2, 0, 0), 40));
        RenderType ghost = RenderType.entityTranslucent(ownSkin);
        int[] alpha = new int[3];
        int[] ages = {0, 10, 38};
        for (int i = 0; i < 3; i++) {
            for (int t = i == 0 ? 0 : ages[i - 1]; t < ages[i]; t++) NeoForgeClient.tick();
            Map<String, List<Vertex>> frame = NeoForgeClient.renderFrame(0);
            assertEquals(skin(frame).size(), drawn(frame, ghost).size());
            // The unsigned shift reads the top byte of the packed colour as an alpha from 0 to
            // 255.
            alpha[i] = drawn(frame, ghost).get(0).color >>> 24;
        }
        // Alpha must rise from age 0 to age 10, fall again by age 38, and stay below 255. For
        // example, 60, 150, 20 passes, while 200, 150, 20 fails.
        assertTrue(alpha[1] > alpha[0] && alpha[1] > alpha[2] && alpha[1] < 255, Arrays.toString(alpha));
    }

    /**
     * Without a chestplate no cape is drawn, and the chronomancer chestplate draws 24 vertices
     * (six quads). An elytra, or Iron's Spellbooks' ANGEL_WINGS effect, hides it again.
     */
    @Test
    void capeDrawsOnlyWithTheChestplateAndNoElytra() {
        RenderType cape = texture("textures/models/armor/chronomancer_cape.png");
        assertTrue(drawn(NeoForgeClient.renderFrame(0), cape).isEmpty());
        wear(ModItems.CHRONOMANCER_CHESTPLATE, EquipmentSlot.CHEST);
        assertEquals(24, drawn(NeoForgeClient.renderFrame(0), cape).size());
        me.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        assertTrue(drawn(NeoForgeClient.renderFrame(0), cape).isEmpty());
        wear(ModItems.CHRONOMANCER_CHESTPLATE, EquipmentSlot.CHEST);
        me.addEffect(new MobEffectInstance(MobEffectRegistry.ANGEL_WINGS));
        assertTrue(drawn(NeoForgeClient.renderFrame(0), cape).isEmpty());
    }

    @Test
    void haloDrawsOverAHelmetWearer() {
        RenderType halo = texture("textures/entity/chronomancer_halo.png");
        assertTrue(drawn(NeoForgeClient.renderFrame(0), halo).isEmpty());
        wear(ModItems.CHRONOMANCER_HELMET, EquipmentSlot.HEAD);
        Map<String, List<Vertex>> frame = NeoForgeClient.renderFrame(0);
        List<Vertex> ring = drawn(frame, halo);
        // two tori of 64x8 quads, then 15 clock cuboids (12 hour ticks, the hub, 2 hands)
        assertEquals((2 * 64 * 8 + 15 * 6) * 4, ring.size());
        float headTop = (float) skin(frame).stream().mapToDouble(v -> v.y).max().orElseThrow();
        assertTrue(ring.stream().allMatch(v -> v.y > headTop));
        // Only the cuboid faces, quads 1024 to 1113, are checked. (b - a) x (c - a) is the normal
        // implied by the vertex order, and a positive dot product with a's stored normal means
        // both face the same side.
        for (int quad = 2 * 64 * 8; quad < ring.size() / 4; quad++) {
            Vertex a = ring.get(quad * 4), b = ring.get(quad * 4 + 1), c = ring.get(quad * 4 + 2);
            Vector3f winding = new Vector3f(b.x - a.x, b.y - a.y, b.z - a.z).cross(c.x - a.x, c.y - a.y, c.z - a.z);
            assertTrue(winding.dot(a.nx, a.ny, a.nz) > 0, "cuboid face " + quad + " winds inward");
        }
    }

    @Test
    void skinLayerGuardHidesTheOverlaysWhileArmourIsWornAndRestoresThem() {
        // A bare player is 12 cuboids: head, hat, body, jacket, and both arms, sleeves, legs and
        // pants.
        assertEquals(12 * 24, skin(NeoForgeClient.renderFrame(0)).size());
        wear(ModItems.CHRONOMANCER_CHESTPLATE, EquipmentSlot.CHEST);
        wear(ModItems.CHRONOMANCER_LEGGINGS, EquipmentSlot.LEGS);
        // Chestplate and leggings hide the jacket, both sleeves and both pants, leaving 7 cuboids;
        // the flags checked below show the hiding is undone after the draw.
        assertEquals(7 * 24, skin(NeoForgeClient.renderFrame(0)).size());
        PlayerModel<AbstractClientPlayer> model =
                ((PlayerRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(me)).getModel();
        assertTrue(model.jacket.visible && model.leftSleeve.visible && model.rightSleeve.visible
                && model.leftPants.visible && model.rightPants.visible);
    }

    @Test
    void grimoireRendersOnTheBelt() {
        CuriosApi.setCurio(me, "spellbook", new ItemStack(ModItems.GRIMOIRE_OF_AGES.get()));
        Map<String, List<Vertex>> frame = NeoForgeClient.renderFrame(0);
        List<Vertex> book = drawn(frame, Sheets.translucentItemSheet());
        assertEquals(4, book.size());
        double feet = skin(frame).stream().mapToDouble(v -> v.y).min().orElseThrow();
        // This is height above the lowest skin vertex. For example, feet at 64.0 and a quad
        // centred at 64.85 give 0.85, inside the 0.6 to 1.1 band.
        double waist = book.stream().mapToDouble(v -> v.y).average().orElseThrow() - feet;
        assertTrue(waist > 0.6 && waist < 1.1, "grimoire at " + waist);
    }

    @Test
    void armourIsDrawnByItsGeckoLibRenderer() {
        wear(ModItems.CHRONOMANCER_HELMET, EquipmentSlot.HEAD);
        wear(ModItems.CHRONOMANCER_CHESTPLATE, EquipmentSlot.CHEST);
        wear(ModItems.CHRONOMANCER_LEGGINGS, EquipmentSlot.LEGS);
        wear(ModItems.CHRONOMANCER_BOOTS, EquipmentSlot.FEET);
        Map<String, List<Vertex>> frame = NeoForgeClient.renderFrame(0);
        ResourceLocation geo = IronsChronomancy.id("textures/item/armor/chronomancer_armor.png");
        // head, body, two arms, two legs, two boots: one geo cube each
        assertEquals(8 * 24, drawn(frame, RenderType.armorCutoutNoCull(geo)).size());
        // Any other texture drawn with the armour cutout type must have no vertices, so nothing
        // else is drawn as armour alongside the GeckoLib model.
        assertTrue(frame.entrySet().stream().filter(e -> e.getKey().startsWith("armor_cutout_no_cull")
                && !e.getKey().contains(geo.toString())).allMatch(e -> e.getValue().isEmpty()));
    }

    /**
     * The client copy is placed half a block off the server zombie's (0, 0, 6) and given x
     * velocity, so a later position match can only come from a snap. One tick lifts tickCount to
     * 1.
     */
    @Test
    void frozenEntityIsNotTickedOnTheClientAndTheStatePacketSnapsItInPlace() {
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        Zombie copy = NeoForgeClient.spawn(zombie);
        copy.moveTo(0.5, 0, 6, 0, 0);
        copy.setDeltaMovement(0.3, 0, 0);
        NeoForgeClient.tick();
        assertEquals(1, copy.tickCount);
        // No client tick runs before the checks below, so the frozen state must already be on the
        // copy when freezeTarget returns.
        TimeStopManager.freezeTarget(w.level, w.player, zombie, 40);
        assertTrue(((TemporalEntityState) copy).chrono$frozen());
        assertEquals(zombie.position(), copy.position());
        assertEquals(Vec3.ZERO, copy.getDeltaMovement());
        copy.setDeltaMovement(0.3, 0, 0);
        // tickCount stays 1 and the position stays put despite the new velocity, which shows the
        // frozen copy's tick is skipped entirely.
        for (int i = 0; i < 5; i++) NeoForgeClient.tick();
        assertEquals(1, copy.tickCount);
        assertEquals(zombie.position(), copy.position());
    }
}
