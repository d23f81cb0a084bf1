package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.server.ServerLifecycleHooks;

import standin.forge.ForgeHost;

// The mod loaded as Forge loads it, a fresh server with an overworld, and a logged-in player at the origin
public final class TestWorld {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    private TestWorld() throws Exception {
        // Loaded for the dedicated server side.
        ForgeHost.load(Dist.DEDICATED_SERVER);
        server = ForgeHost.startServer();
        level = server.m_129783_();
        player = ForgeHost.login(server, "Chronomancer");
        // Iron's mana regeneration clamps mana to the max_mana attribute each tick
        player.m_21051_(AttributeRegistry.MAX_MANA.get()).m_22100_(10_000);
        MagicData.getPlayerMagicData(player).setMana(10_000);
    }

    private static TestWorld current;

    // Stops the previous test's server first (a real process runs one server at a time), then starts a fresh one
    public static TestWorld start() throws Exception {
        if (current != null) {
            ServerLifecycleHooks.handleServerStopping(current.server);
            ServerLifecycleHooks.handleServerStopped(current.server);
        }
        // Kept so the next start() can stop this server.
        return current = new TestWorld();
    }

    public void tick(int ticks) {
        ForgeHost.tick(server, ticks);
    }

    // Adds an entity of the type at the position
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.m_20615_(level);
        entity.m_7678_(x, y, z, 0, 0);
        level.m_7967_(entity);
        return entity;
    }

    // The player casts the spell from a spellbook through Iron's pipeline and holds the cast until it finishes
    public boolean cast(Supplier<AbstractSpell> spell, int spellLevel) {
        boolean started = spell.get().attemptInitiateCast(ItemStack.f_41583_, spellLevel, level, player,
                CastSource.SPELLBOOK, true, "mainhand");
        // Ticks until Iron's reports the cast over, capped at 200 so a cast that never ends cannot
        // hang a test; the result says only whether the cast began.
        for (int i = 0; started && MagicData.getPlayerMagicData(player).isCasting() && i < 200; i++) tick(1);
        return started;
    }

    // Points the player's look at the position
    public void lookAt(double x, double y, double z) {
        double dx = x - player.m_20185_(), dy = y - player.m_20188_(), dz = z - player.m_20189_();
        // Yaw from atan2(-dx, dz): a target straight along +z gives 0, one along +x gives −90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // A target above the eyes gives dy > 0 and so a negative pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // The same coordinates are passed back so only the look changes.
        player.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
    }
}
