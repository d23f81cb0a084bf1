/*
 * Creates a short-lived, motionless, non-colliding copy of a living caster's pose and gear at a
 * given spot, and hands it the aggro of hostile or neutral mobs that were targeting the caster.
 * The static spawn method snapshots the source into the fields, adds the entity to the level, then
 * retargets eligible mobs and records which ones switched. Each server tick discards the copy once
 * its lifetime runs out or the source entity is gone or dead. Removal clears the target of
 * recorded mobs still aiming at it. The snapshot reaches clients only through spawn data, written
 * and read in the same field order, and the getters expose it for drawing.
 */
package net.quabedex.irons_chronomancy.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.quabedex.irons_chronomancy.registry.ModEntities;
import net.quabedex.irons_chronomancy.spell.FriendlyTargeting;

/**
 * Passive, collision-free snapshot of a caster that draws the aggro of nearby
 * hostile mobs while it lives.
 */
public final class ChronoAfterimageEntity extends Mob implements IEntityWithComplexSpawn {
    public static final int DECOY_LIFETIME_TICKS = 40;

    private static final int MAX_LIFETIME = DECOY_LIFETIME_TICKS;

    /**
     * UUIDs of mobs whose target actually switched to this entity in spawn; removal uses them to
     * release only those mobs.
     */
    private final Set<UUID> redirectedMobs = new HashSet<>();
    private UUID appearanceId = new UUID(0L, 0L);
    /**
     * Ticks to live, compared against tickCount; capture and readSpawnData both clamp it to
     * between 1 and MAX_LIFETIME.
     */
    private int lifetime = MAX_LIFETIME;
    private float bodyYaw;
    private float headYaw;
    private float pitch;
    private Pose snapshotPose = Pose.STANDING;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    /**
     * Bitmask of shown player model parts, one bit per PlayerModelPart mask; replaced only when
     * the source is a Player, otherwise it keeps its starting value.
     */
    private byte modelParts = 127;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private ItemStack head = ItemStack.EMPTY;
    private ItemStack chest = ItemStack.EMPTY;
    private ItemStack legs = ItemStack.EMPTY;
    private ItemStack feet = ItemStack.EMPTY;

    /**
     * Turns off physics, gravity, AI and sound so the copy stays put; health 2 matches the
     * MAX_HEALTH attribute below.
     */
    public ChronoAfterimageEntity(EntityType<? extends ChronoAfterimageEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setNoAi(true);
        this.setSilent(true);
        this.setHealth(2.0F);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /**
     * Returns null when the source is dead or in another level, when the entity type yields no
     * instance, or when the level refuses the new entity.
     */
    public static ChronoAfterimageEntity spawn(
            ServerLevel level,
            LivingEntity source,
            Vec3 position,
            int ignoredDurationTicks) {
        if (!source.isAlive() || source.level() != level) {
            return null;
        }

        ChronoAfterimageEntity decoy = ModEntities.CHRONO_AFTERIMAGE.get().create(level);
        if (decoy == null) {
            return null;
        }

        // Capture happens before addFreshEntity so the spawn data sent to clients already holds
        // the snapshot and lifetime.
        decoy.capture(source, DECOY_LIFETIME_TICKS);
        decoy.setPos(position.x, position.y, position.z);
        if (!level.addFreshEntity(decoy)) {
            return null;
        }

        // The box is inflated by 64, then withinAggroRadius trims its corners to a sphere: a mob
        // at offset (60, 0, 60) lies inside the box, but its squared distance of 7200 exceeds
        // 4096, so it is skipped. Only living hostile or neutral mobs currently targeting the
        // source, and not friendly to it, qualify.
        List<Mob> aggroSources = level.getEntitiesOfClass(
                Mob.class,
                decoy.getBoundingBox().inflate(64.0),
                mob -> mob != decoy
                        && mob.isAlive()
                        && mob.getTarget() == source
                        && withinAggroRadius(mob.position(), decoy.position())
                        && (mob instanceof Enemy || mob instanceof NeutralMob)
                        && !FriendlyTargeting.isFriendly(source, mob));
        for (Mob mob : aggroSources) {
            mob.setTarget(decoy);
            // The target is read back because setTarget may not take effect; only mobs that really
            // switched are recorded, so removal never touches the others.
            if (mob.getTarget() == decoy) {
                decoy.redirectedMobs.add(mob.getUUID());
            }
        }
        return decoy;
    }

    /**
     * True when the mob is within a spherical 64-block radius of the decoy.
     */
    public static boolean withinAggroRadius(Vec3 mobPosition, Vec3 decoyPosition) {
        // Compares squared distances to avoid a square root; 64 squared is 4096, and a mob exactly
        // 64 blocks away counts as inside.
        return mobPosition.distanceToSqr(decoyPosition) <= 64.0 * 64.0;
    }

    private void capture(LivingEntity source, int durationTicks) {
        this.appearanceId = source.getUUID();
        // Clamps the lifetime: 0 becomes 1 and 100 becomes 40.
        this.lifetime = Math.max(1, Math.min(MAX_LIFETIME, durationTicks));
        this.bodyYaw = source.yBodyRot;
        this.headYaw = source.yHeadRot;
        this.pitch = source.getXRot();
        this.snapshotPose = source.getPose();
        this.mainArm = source.getMainArm();
        // Stacks are copied so later changes to the source's equipment do not alter the snapshot.
        this.mainHand = source.getMainHandItem().copy();
        this.offHand = source.getOffhandItem().copy();
        this.head = source.getItemBySlot(EquipmentSlot.HEAD).copy();
        this.chest = source.getItemBySlot(EquipmentSlot.CHEST).copy();
        this.legs = source.getItemBySlot(EquipmentSlot.LEGS).copy();
        this.feet = source.getItemBySlot(EquipmentSlot.FEET).copy();
        if (source instanceof Player player) {
            // ORs the mask of each shown part into one byte, which isPartShown tests bit by bit.
            byte visible = 0;
            for (PlayerModelPart part : PlayerModelPart.values()) {
                if (player.isModelPartShown(part)) {
                    visible |= part.getMask();
                }
            }
            this.modelParts = visible;
        }
        // Aligns the entity's own rotation with the captured body yaw and pitch.
        this.setYRot(this.bodyYaw);
        this.setXRot(this.pitch);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    /**
     * Save data stays empty; the snapshot travels only through writeSpawnData and readSpawnData.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void tick() {
        super.tick();
        // Zeroing velocity every tick keeps the copy in place even after hits that would push it.
        this.setDeltaMovement(Vec3.ZERO);
        // Server side only: discards when tickCount reaches lifetime, or when appearanceId no
        // longer resolves to a living entity in this level, so a source that dies or leaves ends
        // the copy early.
        if (!level().isClientSide && (tickCount >= lifetime || (level() instanceof ServerLevel serverLevel && (!(serverLevel.getEntity(appearanceId) instanceof LivingEntity owner) || !owner.isAlive())))) {
            discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean accepted = super.hurt(source, amount);
        // Once damage leaves it dead but not yet removed, it is discarded immediately on the
        // server.
        if (!this.level().isClientSide && !this.isAlive() && !this.isRemoved()) {
            this.discard();
        }
        return accepted;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Clears the target and stops pathing only for recorded mobs still targeting this entity;
        // mobs that chose another target since are left alone. This runs before super.remove while
        // the level is still reachable.
        if (level() instanceof ServerLevel serverLevel) {
            for (UUID id : redirectedMobs) {
                if (serverLevel.getEntity(id) instanceof Mob mob && mob.getTarget() == this) {
                    mob.setTarget(null);
                    mob.getNavigation().stop();
                }
            }
        }
        redirectedMobs.clear();
        super.remove(reason);
    }

    /**
     * Counts mobs recorded at spawn; the set is cleared on removal, so this reads 0 afterwards.
     */
    public int redirectedMobCount() {
        return redirectedMobs.size();
    }

    /**
     * Attackable and pickable only while alive so hits can land, yet it is never collided with,
     * pushed, ridden, moved by pistons, or taken across dimensions.
     */
    @Override public boolean isAttackable() { return this.isAlive(); }
    @Override public boolean isPickable() { return this.isAlive(); }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean skipAttackInteraction(Entity entity) { return false; }
    @Override protected boolean canAddPassenger(Entity entity) { return false; }
    @Override public PushReaction getPistonPushReaction() { return PushReaction.IGNORE; }
    @Override public boolean canChangeDimensions() { return false; }

    /**
     * Field order here must match readSpawnData exactly, or the client reads values into the wrong
     * fields.
     */
    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(appearanceId);
        buffer.writeVarInt(lifetime);
        buffer.writeFloat(bodyYaw);
        buffer.writeFloat(headYaw);
        buffer.writeFloat(pitch);
        buffer.writeEnum(snapshotPose);
        buffer.writeEnum(mainArm);
        buffer.writeByte(modelParts);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, mainHand);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, offHand);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, head);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, chest);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, legs);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, feet);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        this.appearanceId = buffer.readUUID();
        // The client clamps the received lifetime the same way capture does.
        this.lifetime = Math.max(1, Math.min(MAX_LIFETIME, buffer.readVarInt()));
        this.bodyYaw = buffer.readFloat();
        this.headYaw = buffer.readFloat();
        this.pitch = buffer.readFloat();
        this.snapshotPose = buffer.readEnum(Pose.class);
        this.mainArm = buffer.readEnum(HumanoidArm.class);
        this.modelParts = buffer.readByte();
        this.mainHand = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        this.offHand = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        this.head = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        this.chest = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        this.legs = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        this.feet = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        // Applies the snapshot facing on the client, as capture does on the server.
        this.setYRot(this.bodyYaw);
        this.setXRot(this.pitch);
    }

    public UUID getAppearanceId() { return appearanceId; }
    public int getVisualLifetimeTicks() { return lifetime; }
    public float getBodyYaw() { return bodyYaw; }
    public float getHeadYaw() { return headYaw; }
    public float getSnapshotPitch() { return pitch; }
    public Pose getSnapshotPose() { return snapshotPose; }
    public HumanoidArm getSnapshotMainArm() { return mainArm; }
    /**
     * True when the part's mask bit is set in the captured byte.
     */
    public boolean isPartShown(PlayerModelPart part) { return (modelParts & part.getMask()) != 0; }
    public ItemStack getSnapshotMainHand() { return mainHand; }
    public ItemStack getSnapshotOffHand() { return offHand; }
    public ItemStack getSnapshotHead() { return head; }
    public ItemStack getSnapshotChest() { return chest; }
    public ItemStack getSnapshotLegs() { return legs; }
    public ItemStack getSnapshotFeet() { return feet; }
}
