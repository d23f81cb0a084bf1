/*
 * Drives time stop, stasis, temporal wall, and the rules of the time stop manager. It casts
 * through Iron's pipeline or calls the manager directly, then ticks and compares entity positions,
 * velocities and tick counts. Most mobs are zombies spawned with a fixed per-tick velocity and no
 * drag in these checks, so a free mob moves exactly velocity times ticks and a frozen one does not
 * move at all. A static event handler on the NeoForge bus lets one test unload a chunk at the
 * start of the next level tick.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.registry.ModSpells;
import net.quabedex.irons_chronomancy.spell.ProductionUtilityScaling;
import net.quabedex.irons_chronomancy.time.TemporalWallGeometry;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import standin.neoforge.NeoForgeHost;

import static org.junit.jupiter.api.Assertions.*;

class TimeStopTest {
    private TestWorld w;

    /**
     * Each test gets a new server, so zones, walls and freezes from an earlier test do not carry
     * over.
     */
    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
    }

    /**
     * Spawns a zombie at ground level and gives it a constant push so any movement it makes can be
     * measured.
     */
    private Zombie walker(double x, double z, Vec3 velocity) {
        Zombie zombie = w.spawn(EntityType.ZOMBIE, x, 0, z);
        zombie.setDeltaMovement(velocity);
        return zombie;
    }

    /**
     * The owner decides which casters a projectile counts as friendly to; null leaves it with no
     * owner.
     */
    private Snowball snowball(Entity owner, double x, double y, double z, Vec3 velocity) {
        Snowball ball = EntityType.SNOWBALL.create(w.level);
        ball.setOwner(owner);
        ball.moveTo(x, y, z, 0, 0);
        ball.setDeltaMovement(velocity);
        w.level.addFreshEntity(ball);
        return ball;
    }

    /**
     * Logs in a second player and places them at the given spot on the ground.
     */
    private ServerPlayer rival(double x, double z) {
        ServerPlayer rival = NeoForgeHost.login(w.server, "Rival");
        rival.moveTo(x, 0, z, 0, 0);
        return rival;
    }

    /**
     * Unlike TestWorld.cast this refills the given caster's mana first, so a freshly logged-in
     * rival can cast. It also ticks until the cast ends with no 200 tick cap.
     */
    private boolean cast(ServerPlayer caster, Supplier<AbstractSpell> spell, int spellLevel) {
        MagicData.getPlayerMagicData(caster).setMana(10_000);
        boolean started = spell.get().attemptInitiateCast(ItemStack.EMPTY, spellLevel, w.level, caster, CastSource.SPELLBOOK,
                true, "mainhand");
        while (started && MagicData.getPlayerMagicData(caster).isCasting()) w.tick(1);
        return started;
    }

    /**
     * Advances the server to an absolute tick count; the difference is cast to int, so the target
     * must not be behind the current tick.
     */
    private void tickTo(long tick) {
        w.tick((int) (tick - w.server.getTickCount()));
    }

    @Test
    void timeStopPinsMobsAndProjectilesInsideButNotTheCasterUntilItEnds() {
        Vec3 velocity = new Vec3(0.1, 0, 0);
        Zombie inside = walker(3, 0, velocity);
        Zombie outside = walker(0, 30, velocity);
        assertTrue(w.cast(ModSpells.TIME_STOP, 1));
        // The snowball is spawned after the cast, so it enters a zone that already exists.
        Snowball ball = snowball(null, -3, 1, 0, new Vec3(0, 0, 0.5));
        Vec3 pinned = inside.position(), ballPinned = ball.position();
        int ticks = inside.tickCount;
        double outsideX = outside.getX();
        // Over 20 ticks the outside zombie moves 20 * 0.1 = 2.0, while the inside one keeps its
        // position, velocity and tick count.
        w.tick(20);
        assertEquals(pinned, inside.position());
        assertEquals(velocity, inside.getDeltaMovement());
        assertEquals(ticks, inside.tickCount);
        assertEquals(ballPinned, ball.position());
        assertEquals(new Vec3(0, 0, 0.5), ball.getDeltaMovement());
        assertEquals(outsideX + 2.0, outside.getX(), 1e-9);
        // The caster is not frozen: a move of one block along z lands at z = 1.
        w.player.move(MoverType.SELF, new Vec3(0, 0, 1));
        assertEquals(1.0, w.player.getZ(), 1e-9);
        // After 120 ticks in total the zone has ended. Over the next 10 ticks the zombie moves 10
        // * 0.1 = 1.0 and the ball moves 10 * 0.5 = 5.0, using the velocities kept while frozen.
        w.tick(100);
        double x = inside.getX(), z = ball.getZ();
        w.tick(10);
        assertEquals(x + 1.0, inside.getX(), 1e-9);
        assertEquals(z + 5.0, ball.getZ(), 1e-9);
    }

    @Test
    void frozenMobAttackAndFrozenPlayerItemUseAndPickupAreCancelled() {
        ServerPlayer rival = rival(6, 0);
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 1, 0, 1);
        ItemStack staff = new ItemStack(ModItems.EPOCH_STAFF.get());
        staff.set(ComponentRegistry.SPELL_CONTAINER, List.of(new SpellData(ModSpells.TEMPORAL_WALL.get(), 1)));
        w.player.setItemSlot(EquipmentSlot.MAINHAND, staff);
        // The rival casts the time stop, so the player and the zombie near the origin are both
        // inside it while the rival is not.
        assertTrue(cast(rival, ModSpells.TIME_STOP, 1));
        ItemEntity rune = w.spawn(EntityType.ITEM, 0.5, 0, 0.5);
        rune.setItem(new ItemStack(ModItems.TIME_RUNE.get(), 3));
        w.tick(40);
        float health = w.player.getHealth();
        // A frozen zombie's attack is refused and leaves the player's health unchanged.
        assertFalse(zombie.doHurtTarget(w.player));
        assertEquals(health, w.player.getHealth());
        // Using the staff while frozen fails and starts no cast.
        assertEquals(InteractionResult.FAIL, w.player.gameMode.useItem(w.player, w.level, staff, InteractionHand.MAIN_HAND));
        assertFalse(MagicData.getPlayerMagicData(w.player).isCasting());
        // The rune item is placed at the player's feet but stays on the ground and out of the
        // inventory while the player is frozen.
        assertFalse(rune.isRemoved());
        assertEquals(0, w.player.getInventory().countItem(ModItems.TIME_RUNE.get()));

        // After 140 ticks in total the freeze is over: the runes are picked up, the attack lands,
        // and using the staff starts a cast.
        w.tick(100);
        assertEquals(3, w.player.getInventory().countItem(ModItems.TIME_RUNE.get()));
        assertTrue(zombie.doHurtTarget(w.player));
        assertTrue(w.player.getHealth() < health);
        assertEquals(InteractionResult.CONSUME, w.player.gameMode.useItem(w.player, w.level, staff, InteractionHand.MAIN_HAND));
        assertTrue(MagicData.getPlayerMagicData(w.player).isCasting());
    }

    @Test
    void temporalWallHoldsBackAHostileButLetsTheCastersAllyThroughAndReachesNearbyPlayers() {
        ServerPlayer nearby = NeoForgeHost.login(w.server, "Bystander");
        nearby.moveTo(4, 0, 4, 0, 0);
        w.lookAt(0, 1.6, 10);
        assertTrue(w.cast(ModSpells.TEMPORAL_WALL, 1));
        // The wall is sent to a player standing nearby as a packet holding exactly one wall.
        assertTrue(nearby.connection.getSent().stream().anyMatch(p -> p instanceof TemporalSimulationNetwork.Walls walls
                && walls.walls().size() == 1));
        // Both zombies walk toward the wall from z = 5 at 0.25 per tick; the ally joins the
        // caster's team before any tick runs.
        Zombie hostile = walker(0, 5, new Vec3(0, 0, -0.25));
        Zombie ally = walker(1, 5, new Vec3(0, 0, -0.25));
        PlayerTeam team = w.level.getScoreboard().addPlayerTeam("friends");
        w.level.getScoreboard().addPlayerToTeam(w.player.getScoreboardName(), team);
        w.level.getScoreboard().addPlayerToTeam(ally.getScoreboardName(), team);
        w.tick(40);
        // The hostile stops just in front of the wall, between z = 2.0 and 2.5. The ally walks 40
        // * 0.25 = 10 blocks to z = -5, past -3.
        assertTrue(hostile.getZ() > 2.0, "hostile held at " + hostile.getZ());
        assertTrue(hostile.getZ() < 2.5, "hostile held at " + hostile.getZ());
        assertTrue(ally.getZ() < -3.0, "ally passed to " + ally.getZ());
    }

    @Test
    void stasisFreezesTheAimedTargetForItsDuration() {
        Zombie target = walker(0, 6, new Vec3(0.1, 0, 0));
        Zombie other = walker(3, 6, new Vec3(0.1, 0, 0));
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.STASIS, 1));
        AbstractSpell stasis = ModSpells.STASIS.get();
        // The stasis duration in ticks, derived from the spell's configured duration through the
        // same scaling the spell uses at level one.
        int duration = ProductionUtilityScaling.duration(stasis, 1, SpellConfigParameters.duration(stasis));
        long start = w.server.getTickCount();
        double x = target.getX(), otherX = other.getX();
        // One tick before the end the target has not moved, while the other zombie has moved 0.1
        // for each of those duration - 1 ticks.
        tickTo(start + duration - 1);
        assertEquals(x, target.getX(), 1e-9);
        assertEquals(otherX + 0.1 * (duration - 1), other.getX(), 1e-9);
        // At exactly start + duration the target is free and has taken its first 0.1 step.
        tickTo(start + duration);
        assertEquals(x + 0.1, target.getX(), 1e-9);
    }

    @Test
    void aFreezeEndsAfterItsLimitThenTheRecoveryWindowPassesBeforeItRefreezes() {
        Zombie target = walker(0, 6, new Vec3(0.1, 0, 0));
        w.lookAt(0, 1, 6);
        // A level three stasis starts at start; the level three time stop cast near start + 100
        // covers the already frozen target.
        assertTrue(w.cast(ModSpells.STASIS, 3));
        long start = w.server.getTickCount();
        double x = target.getX();
        tickTo(start + 100);
        assertTrue(w.cast(ModSpells.TIME_STOP, 3));
        // The time stop cast must finish before start + 130, so the zone is still active when the
        // stasis freeze ends.
        assertTrue(w.server.getTickCount() < start + 130);
        tickTo(start + 199);
        assertEquals(x, target.getX(), 1e-9);
        // The freeze ends at start + 200 even though the time stop still covers the target.
        tickTo(start + 200);
        assertEquals(x + 0.1, target.getX(), 1e-9);
        // From start + 200 to start + 259 is 60 ticks of 0.1, so the target has moved 6.0. It then
        // stays at x + 6.0 up to start + 265, so the zone froze it again after the 60 tick window.
        tickTo(start + 259);
        assertEquals(x + 6.0, target.getX(), 1e-9);
        tickTo(start + 265);
        assertEquals(x + 6.0, target.getX(), 1e-9);
    }

    @Test
    void aFrozenProjectileSavedWithItsChunkIsRecoveredWhenLoaded() {
        Vec3 velocity = new Vec3(-0.5, 0, 0);
        assertTrue(w.cast(ModSpells.TIME_STOP, 1));
        Snowball ball = snowball(null, -3, 1, 0, velocity);
        Vec3 anchor = ball.position();
        // Five frozen ticks pass before the chunk is unloaded.
        w.tick(5);
        // Chunks unload in the level's chunk tick, which runs after LevelTickEvent.Pre.
        ChunkPos chunk = ball.chunkPosition();
        // The handler at the bottom of the class unloads this chunk at the start of the next level
        // tick and clears the field.
        unloadAtNextTick = chunk;
        w.tick(1);
        assertTrue(ball.isRemoved());
        w.tick(200);
        // After 200 more ticks the chunk is loaded again and the snowball is looked up by its
        // UUID.
        w.level.loadChunk(chunk);
        Snowball loaded = (Snowball) w.level.getEntity(ball.getUUID());
        // It comes back at its frozen anchor with its stored velocity. One tick later it has moved
        // by exactly that velocity, so the freeze no longer holds it.
        assertEquals(anchor, loaded.position());
        assertEquals(velocity, loaded.getDeltaMovement());
        w.tick(1);
        assertEquals(anchor.add(velocity), loaded.position());
    }

    @Nested
    class TimeStopManagerRules {
        @Test
        void aCasterKeepsAtMostTwoZonesAndThreeWalls() {
            Vec3 v = new Vec3(0.1, 0, 0);
            Zombie first = walker(1, 30, v), second = walker(1, 60, v);
            // Three zones of radius 3 are made, 30 blocks apart along z, one tick apart; the first
            // two cover the two zombies.
            for (int zone = 1; zone <= 3; zone++) {
                w.player.moveTo(0, 0, 30 * zone, 0, 0);
                TimeStopManager.createZone(w.level, w.player, 3, 1000, true, true);
                w.tick(1);
            }
            double x1 = first.getX(), x2 = second.getX();
            w.tick(10);
            // The zombie in the first zone moves 10 * 0.1 = 1.0, so making a third zone dropped
            // the oldest one, while the second zone still holds its zombie.
            assertEquals(x1 + 1.0, first.getX(), 1e-9);
            assertEquals(x2, second.getX(), 1e-9);
            // The first of four walls; after three more the caster keeps three walls and this
            // oldest one is gone.
            UUID oldest = TimeStopManager.createWall(w.level, w.player, 2, 4, 3, 1000);
            for (int wall = 0; wall < 3; wall++) {
                w.tick(1);
                TimeStopManager.createWall(w.level, w.player, 2, 4, 3, 1000);
            }
            assertEquals(3, TimeStopManager.walls(w.level).size());
            assertTrue(TimeStopManager.walls(w.level).stream().noneMatch(wall -> wall.id().equals(oldest)));
        }

        @Test
        void aZoneSparesTheCastersProjectilesAndOtherPlayersWhenPvpIsOff() {
            ServerPlayer rival = rival(3, 0);
            // With PvP off, a zone must not freeze the rival, and the caster's own snowball must
            // keep flying.
            w.server.setPvpAllowed(false);
            TimeStopManager.createZone(w.level, w.player, 8, 100, true, true);
            Vec3 v = new Vec3(0, 0, 0.1);
            Snowball own = snowball(w.player, -3, 1, 0, v), foreign = snowball(rival, 0, 1, -3, v);
            w.tick(10);
            assertEquals(1.0, own.getZ(), 1e-9);
            // The rival's snowball stays at its spawn z of -3, while the caster's moves on to z =
            // 1.
            assertEquals(-3.0, foreign.getZ(), 1e-9);
            rival.move(MoverType.SELF, new Vec3(0, 0, 1));
            assertEquals(1.0, rival.getZ(), 1e-9);
        }

        @Test
        void stasisTakesTheWholeRidingGraphButSparesSleepersAndTheCastersMount() {
            Vec3 v = new Vec3(0.1, 0, 0);
            Zombie mount = walker(0, 6, v), rider = walker(0, 6, Vec3.ZERO);
            assertTrue(rider.startRiding(mount));
            Zombie sleeper = walker(5, 6, v), ridden = walker(-5, 6, v);
            sleeper.startSleeping(sleeper.blockPosition());
            assertTrue(w.player.startRiding(ridden));
            // Stasis is aimed at the rider, the sleeper and the caster's mount. The rider's mount
            // is frozen with it, the sleeper is skipped, and the mount the caster rides keeps
            // moving 10 * 0.1 = 1.0.
            for (Zombie target : List.of(rider, sleeper, ridden)) TimeStopManager.freezeTarget(w.level, w.player, target, 100);
            double mountX = mount.getX(), riderX = rider.getX(), sleeperX = sleeper.getX(), riddenX = ridden.getX();
            w.tick(10);
            assertEquals(mountX, mount.getX(), 1e-9);
            assertEquals(riderX, rider.getX(), 1e-9);
            assertEquals(sleeperX + 1.0, sleeper.getX(), 1e-9);
            assertEquals(riddenX + 1.0, ridden.getX(), 1e-9);
        }

        @Test
        void aPlayerFrozenMidCastLosesItCannotCastAgainAndIsReleasedWhenTheZonesCasterLeaves() {
            ServerPlayer rival = rival(5, 0);
            Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
            w.lookAt(0, 1, 6);
            AbstractSpell paradox = ModSpells.PARADOX.get();
            // Starts the Paradox cast without ticking, so it is still in progress when the rival's
            // time stop lands.
            assertTrue(paradox.attemptInitiateCast(ItemStack.EMPTY, 1, w.level, w.player, CastSource.SPELLBOOK, true, "mainhand"));
            assertTrue(cast(rival, ModSpells.TIME_STOP, 1));
            MagicData data = MagicData.getPlayerMagicData(w.player);
            // Being frozen ends the cast and puts Paradox on cooldown, and a new Chronal Bolt cast
            // is refused.
            assertFalse(data.isCasting());
            assertTrue(data.getPlayerCooldowns().isOnCooldown(paradox));
            assertFalse(w.cast(ModSpells.CHRONAL_BOLT, 1));
            // Removing the rival removes the zone's caster; one tick later the player is released
            // and can cast again.
            rival.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
            w.tick(1);
            assertTrue(w.cast(ModSpells.CHRONAL_BOLT, 1));
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        }

        @Test
        void aWallCapturesAHostileProjectileAtContactButLetsTheCastersOwnThrough() {
            ServerPlayer rival = rival(20, 20);
            w.lookAt(0, 1.6, 10);
            assertTrue(w.cast(ModSpells.TEMPORAL_WALL, 1));
            Vec3 v = new Vec3(0, 0, -0.5);
            Snowball hostile = snowball(rival, 0, 1, 6, v), own = snowball(w.player, 1, 1, 6, v);
            w.tick(20);
            // The hostile snowball stops at the wall's far face, 2.0 + thickness + 0.125. The
            // caster's own snowball passes through, moving 20 * 0.5 = 10 from z = 6 to z = -4.
            assertEquals(2.0 + TemporalWallGeometry.THICKNESS + 0.125, hostile.getZ(), 1e-3);
            assertEquals(-4.0, own.getZ(), 1e-9);
        }
    }

    @Nested
    class SimulationAndSafetyRules {
        @Test
        void aFrozenMobIgnoresSetPosCannotBeMountedAndARealTeleportReleasesIt() {
            Zombie target = walker(0, 6, new Vec3(0.1, 0, 0)), other = walker(3, 6, Vec3.ZERO);
            TimeStopManager.freezeTarget(w.level, w.player, target, 100);
            w.tick(1);
            // A direct setPos on a frozen mob is undone; it stays at (0, 0, 6).
            target.setPos(4, 0, 4);
            assertEquals(new Vec3(0, 0, 6), target.position());
            assertFalse(other.startRiding(target));
            // teleportTo releases the freeze, so over 10 ticks the target moves 10 * 0.1 = 1.0
            // from x = 10 to 11.
            target.teleportTo(10, 0, 10);
            w.tick(10);
            assertEquals(11.0, target.getX(), 1e-9);
        }

        @Test
        void controllingAnotherPlayerNeedsPvpAndAnUnfriendlyTeam() {
            ServerPlayer rival = rival(0, 6);
            w.lookAt(0, 1, 6);
            // With PvP off the bolt leaves the rival at full health and stasis on the rival is
            // refused.
            w.server.setPvpAllowed(false);
            assertTrue(w.cast(ModSpells.CHRONAL_BOLT, 1));
            assertEquals(rival.getMaxHealth(), rival.getHealth());
            assertFalse(w.cast(ModSpells.STASIS, 1));
            w.server.setPvpAllowed(true);
            PlayerTeam team = w.level.getScoreboard().addPlayerTeam("guild");
            // PvP is now on, but both players share a team that blocks friendly fire, so stasis is
            // still refused.
            team.setAllowFriendlyFire(false);
            w.level.getScoreboard().addPlayerToTeam(w.player.getScoreboardName(), team);
            w.level.getScoreboard().addPlayerToTeam(rival.getScoreboardName(), team);
            assertFalse(w.cast(ModSpells.STASIS, 1));
            // Moving the rival to another team makes them unfriendly, so stasis succeeds and the
            // rival's own move is blocked.
            w.level.getScoreboard().addPlayerToTeam(rival.getScoreboardName(), w.level.getScoreboard().addPlayerTeam("rivals"));
            assertTrue(w.cast(ModSpells.STASIS, 1));
            rival.move(MoverType.SELF, new Vec3(0, 0, 1));
            assertEquals(6.0, rival.getZ(), 1e-9);
        }
    }

    /**
     * Chunk for chunkTick to unload at the next level tick; null means nothing is queued.
     */
    private static ChunkPos unloadAtNextTick;

    static {
        // Registers the class so the static handler below receives level tick events.
        NeoForge.EVENT_BUS.register(TimeStopTest.class);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void chunkTick(LevelTickEvent.Pre event) {
        if (unloadAtNextTick != null) {
            event.getLevel().unloadChunk(unloadAtNextTick);
            unloadAtNextTick = null;
        }
    }
}
