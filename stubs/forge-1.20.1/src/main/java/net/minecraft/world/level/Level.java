// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.Level (SRG names): a world with entities, placed blocks (air elsewhere), time, random, recorded sounds.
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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final Set<ChunkPos> unloadedChunks = new HashSet<>();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<ChunkPos, List<CompoundTag>> chunkEntityStorage = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.f_46443_ = isClientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public DamageSources m_269111_() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess);
        }
        return damageSources;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public abstract Scoreboard m_6188_();

    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    /**
     * Fixed for every dimension in this stub; Minecraft takes the lowest and highest build heights
     * from the level's dimension type.
     */
    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    /**
     * Duplicates are spotted by numeric id here, while Minecraft's server level refuses an entity
     * whose UUID is already present.
     */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_19879_())
                || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.put(entity.m_19879_(), entity);
        entity.setLevelCallback(new EntityInLevelCallback() {
            @Override
            public void m_142044_() {
            }

            @Override
            public void m_142472_(Entity.RemovalReason reason) {
                if (entities.remove(entity.m_19879_(), entity)) {
                    MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, Level.this));
                }
            }
        });
        return true;
    }

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public Player m_46003_(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player && player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    protected List<Entity> entityList() {
        return List.copyOf(entities.values());
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.m_213877_() && entity.m_20191_().m_82381_(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : m_6249_(null, box, type::isInstance)) {
            if (predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Ticks every entity that rides nothing, through the subclass's tickNonPassenger (where mixins hook). */
    protected void tickEntities() {
        gameTime++;
        for (Entity entity : entityList()) {
            if (!entity.m_213877_() && !entity.m_20159_()) {
                tickOuter(entity);
            }
        }
    }

    protected abstract void tickOuter(Entity entity);

    protected void tickEntity(Entity entity, boolean riding) {
        entity.m_146867_();
        entity.f_19797_++;
        if (riding) {
            entity.m_6083_();
        } else {
            entity.m_8119_();
        }
    }

    protected boolean canTickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.m_213877_() || passenger.m_20202_() != vehicle) {
            passenger.m_8127_();
            return false;
        }
        return true;
    }

    /**
     * Any unset position, even one outside the build height, reads as plain air here; Minecraft
     * returns void air outside that height.
     */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /**
     * Always returns true with no neighbour or client updates here; Minecraft reports false
     * outside the build height or when the state is unchanged.
     */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.m_7949_(), state);
        }
        return true;
    }

    public boolean m_7232_(int x, int z) {
        return !unloadedChunks.contains(new ChunkPos(x, z));
    }

    public boolean m_46805_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // Unloads the chunk: its saveable entities are written to the chunk's entity storage and removed
    public void unloadChunk(ChunkPos pos) {
        unloadedChunks.add(pos);
        List<CompoundTag> saved = chunkEntityStorage.computeIfAbsent(pos, ignored -> new ArrayList<>());
        for (Entity entity : entityList()) {
            if (entity.m_213877_() || entity.m_20159_() || !entity.m_146902_().equals(pos)) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            if (entity.m_20223_(tag)) {
                saved.add(tag);
                entity.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(new ChunkAccess(pos), this));
    }

    // Loads the chunk again: the entities saved in its storage are re-created from their tags and added
    public void loadChunk(ChunkPos pos) {
        unloadedChunks.remove(pos);
        List<CompoundTag> saved = chunkEntityStorage.remove(pos);
        if (saved != null) {
            saved.forEach(tag -> EntityType.m_20642_(tag, this).ifPresent(this::m_7967_));
        }
    }

    /**
     * Only placed blocks with collision count, each as a full cube; Minecraft also tests real
     * block shapes, solid entities such as boats, and the world border.
     */
    public boolean m_45756_(Entity entity, AABB box) {
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            if (block.getValue().hasCollision() && new AABB(block.getKey()).m_82381_(box)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each stopping block counts as a full cube here; Minecraft walks the blocks along the ray and
     * clips against their collision or outline shapes and fluid shapes.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        BlockHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            if (!context.stopsAt(block.getValue())) {
                continue;
            }
            AABB box = new AABB(block.getKey());
            if (box.m_82390_(from)) {
                return new BlockHitResult(from, face(from.m_82546_(to)), block.getKey(), true);
            }
            Optional<Vec3> hit = box.m_82371_(from, to);
            if (hit.isPresent() && hit.get().m_82557_(from) < nearestDistance) {
                nearestDistance = hit.get().m_82557_(from);
                nearest = new BlockHitResult(hit.get(), face(hit.get().m_82546_(box.m_82399_())), block.getKey(), false);
            }
        }
        return nearest != null ? nearest : BlockHitResult.m_82426_(to, face(from.m_82546_(to)), BlockPos.m_274446_(to));
    }

    private static Direction face(Vec3 v) {
        double ax = Math.abs(v.f_82479_);
        double ay = Math.abs(v.f_82480_);
        double az = Math.abs(v.f_82481_);
        if (ax >= ay && ax >= az) {
            return v.f_82479_ > 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return v.f_82480_ > 0 ? Direction.UP : Direction.DOWN;
        }
        return v.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Only recorded here; Minecraft lets Forge's sound event change or cancel the sound, then
     * sends it to nearby players except the one given.
     */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
