// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.Level: a world with entities, placed blocks (air elsewhere), time, random, recorded sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final Set<ChunkPos> unloadedChunks = new HashSet<>();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<ChunkPos, List<CompoundTag>> chunkEntityStorage = new HashMap<>();
    private DamageSources damageSources;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public abstract Scoreboard getScoreboard();

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess);
        }
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /**
     * Fixed for every dimension in this stub; Minecraft takes both limits from the dimension type,
     * so the Nether and End give 0 and 256.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean addFreshEntity(Entity entity) {
        // Duplicates are found by numeric id here; a server level refuses an entity whose UUID it
        // already holds.
        if (entity.isRemoved() || entities.containsKey(entity.getId())
                || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.put(entity.getId(), entity);
        entity.setLevelCallback(new EntityInLevelCallback() {
            @Override
            public void onMove() {
            }

            @Override
            public void onRemove(Entity.RemovalReason reason) {
                if (entities.remove(entity.getId(), entity)) {
                    NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, Level.this));
                }
            }
        });
        return true;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player && player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    protected List<Entity> entityList() {
        return List.copyOf(entities.values());
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, box, type::isInstance)) {
            if (predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /** Ticks every entity that rides nothing, through the subclass's tickNonPassenger (where mixins hook). */
    protected void tickEntities() {
        gameTime++;
        for (Entity entity : entityList()) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                tickNonPassenger(entity);
            }
        }
    }

    protected void tickNonPassenger(Entity entity) {
        tickEntity(entity, false);
        for (Entity passenger : entity.getPassengers()) {
            tickPassenger(entity, passenger);
        }
    }

    protected void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        tickEntity(passenger, true);
        for (Entity rider : passenger.getPassengers()) {
            tickPassenger(passenger, rider);
        }
    }

    protected void tickEntity(Entity entity, boolean riding) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            if (riding) {
                entity.rideTick();
            } else {
                entity.tick();
            }
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Always returns true with no neighbour updates; Minecraft returns false outside the build
        // height or when the state is unchanged, and notifies neighbours of a change.
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    public boolean hasChunk(int x, int z) {
        return !unloadedChunks.contains(new ChunkPos(x, z));
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Unloads the chunk: its saveable entities are written to the chunk's entity storage and removed. */
    public void unloadChunk(ChunkPos pos) {
        unloadedChunks.add(pos);
        List<CompoundTag> saved = chunkEntityStorage.computeIfAbsent(pos, ignored -> new ArrayList<>());
        for (Entity entity : entityList()) {
            if (entity.isRemoved() || entity.isPassenger() || !entity.chunkPosition().equals(pos)) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            if (entity.save(tag)) {
                saved.add(tag);
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(new ChunkAccess(pos), this));
    }

    /** Loads the chunk again: the entities saved in its storage are re-created from their tags and added. */
    public void loadChunk(ChunkPos pos) {
        unloadedChunks.remove(pos);
        List<CompoundTag> saved = chunkEntityStorage.remove(pos);
        if (saved != null) {
            saved.forEach(tag -> EntityType.create(tag, this).ifPresent(this::addFreshEntity));
        }
    }

    public boolean noCollision(Entity entity, AABB box) {
        // Every block with collision counts as a full cube and only blocks are checked; Minecraft
        // uses each block's collision shape and also tests the world border and entities that
        // collide, such as boats.
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            if (block.getValue().hasCollision() && new AABB(block.getKey()).intersects(box)) {
                return false;
            }
        }
        return true;
    }

    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Each block the context stops at is tested as a full cube; Minecraft clips against the
        // shape the context chooses for each block and against fluids as the context asks.
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            if (!context.stopsAt(block.getValue())) {
                continue;
            }
            AABB box = new AABB(block.getKey());
            if (box.contains(from)) {
                return new BlockHitResult(from, face(from.subtract(to)), block.getKey(), true);
            }
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < nearestDistance) {
                nearestDistance = hit.get().distanceToSqr(from);
                nearest = new BlockHitResult(hit.get(), face(hit.get().subtract(box.getCenter())), block.getKey(), false);
            }
        }
        return nearest != null ? nearest : BlockHitResult.miss(to, face(from.subtract(to)), BlockPos.containing(to));
    }

    private static Direction face(Vec3 v) {
        double ax = Math.abs(v.x);
        double ay = Math.abs(v.y);
        double az = Math.abs(v.z);
        if (ax >= ay && ax >= az) {
            return v.x > 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return v.y > 0 ? Direction.UP : Direction.DOWN;
        }
        return v.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Sounds are only recorded in the sounds list here; Minecraft plays them or sends them to
        // nearby players.
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
