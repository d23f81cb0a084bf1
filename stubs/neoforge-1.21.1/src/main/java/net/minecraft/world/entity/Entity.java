// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.Entity: position, motion, rotation, riding and removal of a game object.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;
    private EntityInLevelCallback levelCallback = EntityInLevelCallback.NULL;
    private CompoundTag persistentData;
    private Pose pose = Pose.STANDING;
    private boolean onGround;
    private boolean shiftKeyDown;
    private boolean noGravity;
    private boolean silent;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    public float fallDistance;
    public boolean hurtMarked;
    public boolean noPhysics;
    public int tickCount;
    public float walkDist;
    public float walkDistO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox();
        // The builder is dropped after defineSynchedData, so no synced values are kept. Minecraft
        // builds the entity's SynchedEntityData from it after adding its own base entries.
        defineSynchedData(new SynchedEntityData.Builder());
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** Saves the entity with its type id, as chunk storage does; passengers and unsaved types (players) are not saved. */
    public boolean save(CompoundTag tag) {
        ResourceLocation id = EntityType.getKey(type);
        if (isPassenger() || removalReason != null && !removalReason.shouldSave() || !type.canSerialize() || id == null) {
            return false;
        }
        tag.putString("id", id.toString());
        saveWithoutId(tag);
        return true;
    }

    /**
     * Writes no Silent, TicksFrozen, Passengers or data attachments, all of which Minecraft's
     * saveWithoutId stores.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Takes the motion as stored, where Minecraft sets any component larger than 10 in size to
        // zero.
        setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        setYRot((float) rotation.getDouble(0));
        setXRot((float) rotation.getDouble(1));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) {
            persistentData = tag.getCompound("NeoForgeData");
        }
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    /** Called when a player's box touches this entity (Player.aiStep). */
    public void playerTouch(Player player) {
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public int getId() {
        return id;
    }

    /** The client gives its copy of an entity the server's id (ClientPacketListener on spawn). */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public void setLevelCallback(EntityInLevelCallback levelCallback) {
        this.levelCallback = levelCallback;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public void tick() {
        baseTick();
    }

    /**
     * Only copies walkDist and counts fire down by one per tick, stopping at zero. Minecraft's
     * baseTick also deals fire damage and handles water, lava, portals and freezing.
     */
    public void baseTick() {
        walkDistO = walkDist;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) {
            vehicle.positionRider(this);
        }
    }

    /**
     * Puts the passenger on top of the vehicle's type height; Minecraft places it at the vehicle's
     * passenger attachment point.
     */
    protected void positionRider(Entity passenger) {
        passenger.setPos(getX(), getY() + getBbHeight(), getZ());
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPosRaw(double x, double y, double z) {
        position = new Vec3(x, y, z);
        levelCallback.onMove();
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public final void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /**
     * Moves by the whole vector with no collision and never sets onGround, but adds each downward
     * step to fallDistance. For example, two moves of y -0.5 add 1.0. Minecraft's move also
     * collides with blocks and deals fall damage on landing.
     */
    public void move(MoverType type, Vec3 movement) {
        if (movement.y < 0.0) {
            fallDistance -= (float) movement.y;
        }
        setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    /**
     * Leaves x and z unclamped, where Minecraft clamps them to plus or minus 3.0E7.
     */
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Math.max(-90.0F, Math.min(90.0F, xRot)) % 360.0F);
        setOldPosAndRot();
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z, getYRot(), getXRot());
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
        for (Entity passenger : passengers) {
            positionRider(passenger);
        }
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    public float getEyeHeight() {
        return type.getDimensions().eyeHeight();
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return type.getDimensions().makeBoundingBox(position);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean onGround() {
        return onGround;
    }

    /**
     * Also zeroes fallDistance when landing; Minecraft's setOnGround stores the flag and finds the
     * supporting block, and fall distance is reset by move's fall check.
     */
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
        if (onGround) {
            resetFallDistance();
        }
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int remainingFireTicks) {
        this.remainingFireTicks = remainingFireTicks;
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticksFrozen) {
        this.ticksFrozen = ticksFrozen;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isControlledByLocalInstance() {
        return !level.isClientSide;
    }

    public boolean hurt(DamageSource source, float amount) {
        hurtMarked = true;
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (reason.shouldDestroy()) {
            stopRiding();
        }
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
        levelCallback.onRemove(reason);
    }

    public void unsetRemoved() {
        removalReason = null;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /**
     * Posts no EntityMountEvent and skips canRide, both of which NeoForge checks before mounting;
     * stopRiding posts no dismount event either.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || !force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        for (Entity ancestor = vehicle; ancestor != null; ancestor = ancestor.vehicle) {
            if (ancestor == this) {
                return false;
            }
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public Iterable<Entity> getIndirectPassengers() {
        List<Entity> all = new ArrayList<>();
        for (Entity passenger : passengers) {
            all.add(passenger);
            passenger.getIndirectPassengers().forEach(all::add);
        }
        return all;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public boolean canChangeDimensions() {
        return true;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public PushReaction getPistonPushReaction() {
        return PushReaction.NORMAL;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public PlayerTeam getTeam() {
        return level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public boolean isAlliedTo(Entity other) {
        return isAlliedTo(other.getTeam());
    }

    public boolean isAlliedTo(Team team) {
        return getTeam() != null && getTeam().isAlliedTo(team);
    }

    /**
     * No custom name exists here, so this is always the type's description; Minecraft returns the
     * custom name when one is set.
     */
    public Component getName() {
        return type.getDescription();
    }

    /**
     * Returns getName unchanged; Minecraft adds team formatting, a hover event and an insertion.
     */
    public Component getDisplayName() {
        return getName();
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
