/*
 * Runs as a program rather than a test: it starts the client, runs Start.main for the server,
 * equips the first player in the level with all four chronomancer pieces and casts Chrono Step. It
 * then mirrors the nearby server entities and the sent particles onto the client, ticks the client
 * once and prints one frame's vertex count per render type. The client is started before the
 * server, but it joins the level only after the cast loop, so it receives what the cast produced.
 */
package net.quabedex.irons_chronomancy.client;

import com.mojang.blaze3d.vertex.BufferBuilder;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import standin.forge.ForgeClient;
import standin.forge.ForgeHost;
import standin.forge.Start;

/**
 * The 001 start with its client: loads the mod as a client (hidden GL window, client mod events), runs the server start,
 * then the player in chronomancer armour casts Chrono Step (an afterimage and glyph particles), the client receives
 * the entities and particles, ticks once and renders one frame; prints what was drawn per render type.
 */
public final class ClientStart {
    private ClientStart() {}

    public static void main(String[] args) throws Exception {
        Minecraft mc = ForgeClient.start();
        Start.main(args);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server.m_129783_();
        // List.get(0) throws if Start.main left no player in the level.
        ServerPlayer player = level.m_6907_().get(0);
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.CHRONOMANCER_HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.CHRONOMANCER_CHESTPLATE.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.CHRONOMANCER_LEGGINGS.get()));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.CHRONOMANCER_BOOTS.get()));
        // Both the max-mana attribute and the current mana are set to 10,000 before the cast.
        player.m_21051_(AttributeRegistry.MAX_MANA.get()).m_22100_(10_000);
        MagicData.getPlayerMagicData(player).setMana(10_000);
        boolean cast = ModSpells.CHRONO_STEP.get().attemptInitiateCast(ItemStack.f_41583_, 1, level, player,
                CastSource.SPELLBOOK, true, "mainhand");
        // Ticks until casting ends, capped at 100 ticks; a failed start skips the loop.
        for (int i = 0; cast && MagicData.getPlayerMagicData(player).isCasting() && i < 100; i++) ForgeHost.tick(server, 1);
        System.out.println("Chrono Step cast: " + cast + "; player at " + player.m_20182_());

        ForgeClient.join(level);
        ForgeClient.spawn(player);
        // Each other entity that m_6249_ finds in the box around the player's block is copied to
        // the client, followed by the sent particles.
        for (Entity entity : level.m_6249_(player, new AABB(player.m_20183_()).m_82400_(64), entity -> true)) {
            ForgeClient.spawn(entity);
        }
        ForgeClient.receiveParticles(level);
        ForgeClient.tick();
        // Rendered at partial tick 0.5 after one client tick.
        Map<String, List<BufferBuilder.Vertex>> drawn = ForgeClient.renderFrame(0.5F);
        System.out.println("Client frame " + ForgeClient.WIDTH + "x" + ForgeClient.HEIGHT + " with "
                + mc.f_91073_.m_104735_().spliterator().getExactSizeIfKnown() + " entities, drawn per render type:");
        drawn.forEach((type, vertices) -> System.out.println("  " + type + ": " + vertices.size() + " vertices"));
    }
}
