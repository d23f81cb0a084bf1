/*
 * A standalone main that drives the server and client harnesses in a fixed order. The client
 * starts first, Start.main brings up the server, and the first overworld player is fitted with the
 * full chronomancer set and given 10,000 mana. The cast runs fully on the server before the client
 * joins, so the copies made afterwards already include the afterimage and glyph particles. Output
 * is two summary lines plus one line per render type with its vertex count.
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
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import standin.neoforge.NeoForgeClient;
import standin.neoforge.NeoForgeHost;
import standin.neoforge.Start;

/**
 * The 002 start with its client: loads the mod as a client (hidden GL window, client mod events), runs the server start,
 * then the player in chronomancer armour casts Chrono Step (an afterimage and glyph particles), the client receives
 * the entities and particles, ticks once and renders one frame; prints what was drawn per render type.
 */
public final class ClientStart {
    private ClientStart() {}

    public static void main(String[] args) throws Exception {
        Minecraft mc = NeoForgeClient.start();
        Start.main(args);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server.overworld();
        // Start.main must leave at least one player in the overworld; with none, get(0) throws.
        ServerPlayer player = level.players().get(0);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.CHRONOMANCER_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.CHRONOMANCER_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.CHRONOMANCER_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.CHRONOMANCER_BOOTS.get()));
        player.getAttribute(AttributeRegistry.MAX_MANA).setBaseValue(10_000);
        MagicData.getPlayerMagicData(player).setMana(10_000);
        boolean cast = ModSpells.CHRONO_STEP.get().attemptInitiateCast(ItemStack.EMPTY, 1, level, player,
                CastSource.SPELLBOOK, true, "mainhand");
        // This runs only if the cast started. It advances the server one tick at a time until
        // casting ends, capped at 100 ticks, so a cast that ends at once ticks nothing.
        for (int i = 0; cast && MagicData.getPlayerMagicData(player).isCasting() && i < 100; i++) NeoForgeHost.tick(server, 1);
        System.out.println("Chrono Step cast: " + cast + "; player at " + player.position());

        NeoForgeClient.join(level);
        NeoForgeClient.spawn(player);
        // The search box is the player's block inflated by 64 on each side. The player is passed
        // as the excluded entity because it was spawned just above.
        for (Entity entity : level.getEntities(player, new AABB(player.blockPosition()).inflate(64), entity -> true)) {
            NeoForgeClient.spawn(entity);
        }
        NeoForgeClient.receiveParticles(level);
        NeoForgeClient.tick();
        Map<String, List<BufferBuilder.Vertex>> drawn = NeoForgeClient.renderFrame(0.5F);
        System.out.println("Client frame " + NeoForgeClient.WIDTH + "x" + NeoForgeClient.HEIGHT + " with "
                + mc.level.entitiesForRendering().spliterator().getExactSizeIfKnown() + " entities, drawn per render type:");
        drawn.forEach((type, vertices) -> System.out.println("  " + type + ": " + vertices.size() + " vertices"));
    }
}
