package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

import standin.neoforge.NeoForgeHost;

/** The mod loaded as NeoForge loads it, a fresh server with an overworld, and a logged-in player at the origin. */
public final class TestWorld {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    /**
     * Loads the mod for the dedicated-server side before any server exists, then starts a server
     * and logs in a player at the origin.
     */
    private TestWorld() throws Exception {
        NeoForgeHost.load(Dist.DEDICATED_SERVER);
        server = NeoForgeHost.startServer();
        level = server.overworld();
        player = NeoForgeHost.login(server, "Chronomancer");
        // Iron's mana regeneration clamps mana to the max_mana attribute each tick
        player.getAttribute(io.redspace.ironsspellbooks.api.registry.AttributeRegistry.MAX_MANA).setBaseValue(10_000);
        // The mana is set only after the cap is raised, so 10,000 is not clamped back down. That
        // is enough that no test's casts run out.
        MagicData.getPlayerMagicData(player).setMana(10_000);
    }

    private static TestWorld current;

    /** Stops the previous test's server first (as a real process runs one server at a time), then starts a fresh one. */
    public static TestWorld start() throws Exception {
        // current is null only for the first test. Later tests run the stopping hooks on the
        // previous server before building the next one.
        if (current != null) {
            net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerStopping(current.server);
            net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerStopped(current.server);
        }
        return current = new TestWorld();
    }

    public void tick(int ticks) {
        NeoForgeHost.tick(server, ticks);
    }

    /** Adds an entity of the type at the position, facing the player. */
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The player casts the spell from a spellbook through Iron's pipeline and holds the cast until it finishes. */
    public boolean cast(Supplier<AbstractSpell> spell, int spellLevel) {
        boolean started = spell.get().attemptInitiateCast(ItemStack.EMPTY, spellLevel, level, player,
                CastSource.SPELLBOOK, true, "mainhand");
        // A cast that fails to start is never ticked. The 200-tick cap keeps a cast that never
        // ends from hanging the test.
        for (int i = 0; started && MagicData.getPlayerMagicData(player).isCasting() && i < 200; i++) tick(1);
        return started;
    }

    /** Points the player's look at the position. */
    public void lookAt(double x, double y, double z) {
        double dx = x - player.getX(), dy = y - player.getEyeY(), dz = z - player.getZ();
        // Yaw 0 faces +z. For example, a target at dx = 1, dz = 0 gives atan2(-1, 0) = -90
        // degrees, which faces +x. Pitch comes out negative when the target is above the eye,
        // which means looking up.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        player.moveTo(player.getX(), player.getY(), player.getZ(), yaw, pitch);
    }
}
