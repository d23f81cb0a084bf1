/*
 * A short-lived decoy mob copies a living source's appearance (rotation, pose, main arm, held and
 * worn items, player model parts) and draws hostile or neutral mobs that were tracking that source
 * onto itself. On the server, spawn builds it, calls capture to take the snapshot, adds it to the
 * level, then retargets nearby mobs and records their UUIDs. Each server tick it removes itself
 * once its lifetime runs out or its source can no longer be found alive. On removal it releases
 * each recorded mob still aimed at it. The snapshot reaches clients through writeSpawnData and
 * readSpawnData, and the getters expose it for rendering.
 */
package net.quabedex.irons_chronomancy.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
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
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;
import net.quabedex.irons_chronomancy.registry.ModEntities;
import net.quabedex.irons_chronomancy.spell.FriendlyTargeting;

public final class ChronoAfterimageEntity extends Mob implements IEntityAdditionalSpawnData {
    /**
     * Lifetime in game ticks, which is two seconds at the standard twenty ticks per second;
     * MAX_LIFETIME is the upper clamp bound.
     */
    public static final int DECOY_LIFETIME_TICKS = 40;
    private static final int MAX_LIFETIME = DECOY_LIFETIME_TICKS;
    /**
     * Only UUIDs are kept, and they are resolved back to mobs when the decoy is removed, so this
     * set holds no entity references.
     */
    private final Set<UUID> redirectedMobs = new HashSet<>();
    private UUID appearanceId = new UUID(0L, 0L);
    private int lifetime = MAX_LIFETIME;
    private float bodyYaw, headYaw, pitch;
    private Pose snapshotPose = Pose.STANDING;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    /**
     * Bitmask built from PlayerModelPart masks and tested by isPartShown; a non-player source
     * leaves this initial value in place.
     */
    private byte modelParts = 127;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private ItemStack head = ItemStack.f_41583_;
    private ItemStack chest = ItemStack.f_41583_;
    private ItemStack legs = ItemStack.f_41583_;
    private ItemStack feet = ItemStack.f_41583_;

    public ChronoAfterimageEntity(EntityType<? extends ChronoAfterimageEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_21557_(true);
        this.m_20225_(true);
        this.m_21153_(2.0F);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 2.0D)
                .m_22268_(Attributes.f_22279_, 0.0D).m_22268_(Attributes.f_22278_, 1.0D);
    }
    /**
     * Returns null when the source is not alive or is in another level, when the entity cannot be
     * created, or when the level refuses to add it.
     */
    public static ChronoAfterimageEntity spawn(ServerLevel level, LivingEntity source, Vec3 position,
            int ignoredDurationTicks) {
        if (!source.m_6084_() || source.m_9236_() != level) {
            return null;
        }
        ChronoAfterimageEntity afterimage = ModEntities.CHRONO_AFTERIMAGE.get().m_20615_(level);
        if (afterimage == null) {
            return null;
        }
        // Capture runs before the add so the snapshot is already in place when the spawn data is
        // written for clients.
        afterimage.capture(source, DECOY_LIFETIME_TICKS);
        afterimage.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        // The retargeting loop runs only after a successful add, so no mob is pointed at a decoy
        // that is missing from the level.
        if (!level.m_7967_(afterimage)) {
            return null;
        }
        // Snapshot only the nearby hostile crowd that was already tracking the source.
        for (Mob mob : level.m_6443_(Mob.class,
                afterimage.m_20191_().m_82400_(64.0D), candidate -> candidate != afterimage
                        && candidate.m_6084_() && candidate.m_5448_() == source
                        && candidate.m_20280_(afterimage) <= 64.0D * 64.0D
                        && (candidate instanceof Enemy || candidate instanceof NeutralMob)
                        && !FriendlyTargeting.isFriendly(source, candidate))) {
            mob.m_6710_(afterimage);
            // Only mobs whose target really changed to the decoy are recorded, because a mob may
            // keep its old target.
            if (mob.m_5448_() == afterimage) {
                afterimage.redirectedMobs.add(mob.m_20148_());
            }
        }
        return afterimage;
    }

    private void capture(LivingEntity source, int durationTicks) {
        this.appearanceId = source.m_20148_();
        // Clamps to the range 1 to MAX_LIFETIME: 40 stays 40, 0 becomes 1, and 100 becomes 40.
        this.lifetime = Math.max(1, Math.min(MAX_LIFETIME, durationTicks));
        this.bodyYaw = source.f_20883_;
        this.headYaw = source.f_20885_;
        this.pitch = source.m_146909_();
        this.snapshotPose = source.m_20089_();
        this.mainArm = source.m_5737_();
        this.mainHand = source.m_21205_().m_41777_();
        this.offHand = source.m_21206_().m_41777_();
        this.head = source.m_6844_(EquipmentSlot.HEAD).m_41777_();
        this.chest = source.m_6844_(EquipmentSlot.CHEST).m_41777_();
        this.legs = source.m_6844_(EquipmentSlot.LEGS).m_41777_();
        this.feet = source.m_6844_(EquipmentSlot.FEET).m_41777_();
        // Each part whose mask is shown is OR-ed into the byte, so a player showing two parts
        // yields just those two bits.
        if (source instanceof Player player) {
            byte parts = 0;
            for (PlayerModelPart part : PlayerModelPart.values()) {
                if (player.m_36170_(part)) {
                    parts |= part.m_36445_();
                }
            }
            this.modelParts = parts;
        }
        // Applies the captured yaw and pitch to the entity itself; readSpawnData repeats this on
        // the client.
        this.m_146922_(bodyYaw);
        this.m_146926_(pitch);
    }

    @Override protected void m_8097_() { super.m_8097_(); }
    /**
     * Both persistence hooks are empty, so none of the snapshot or redirected mobs is written to
     * or read from the tag by this class.
     */
    @Override public void m_7378_(CompoundTag tag) { }
    @Override public void m_7380_(CompoundTag tag) { }

    /**
     * Motion is zeroed every tick, and the expiry checks run only on the server side.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        this.m_20256_(Vec3.f_82478_);
        if (!this.m_9236_().f_46443_) {
            // True when the stored UUID no longer resolves to a living entity that is alive, for
            // example after the source dies or leaves the level.
            boolean sourceExpired = this.m_9236_() instanceof ServerLevel serverLevel
                    && !(serverLevel.m_8791_(this.appearanceId) instanceof LivingEntity source && source.m_6084_());
            // With a lifetime of 40, the decoy is discarded on the tick where the tick count
            // reaches 40.
            if (this.f_19797_ >= this.lifetime || sourceExpired) {
                this.m_146870_();
            }
        }
    }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        boolean accepted = super.m_6469_(source, amount);
        // Discard right away after a lethal hit.
        if (!this.m_9236_().f_46443_ && !this.m_6084_() && !this.m_213877_()) {
            this.m_146870_();
        }
        return accepted;
    }

    /**
     * Only mobs still aimed at this decoy have their target cleared and their navigation stopped,
     * so a mob that has since picked another target is left alone.
     */
    @Override public void m_142687_(Entity.RemovalReason reason) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            for (UUID id : this.redirectedMobs) {
                if (serverLevel.m_8791_(id) instanceof Mob mob && mob.m_5448_() == this) {
                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                }
            }
        }
        this.redirectedMobs.clear();
        super.m_142687_(reason);
    }

    /**
     * Reflects the mobs recorded at spawn; the set is not pruned when a mob drifts away, only
     * cleared on removal.
     */
    public int redirectedMobCount() {
        return redirectedMobs.size();
    }

    @Override public boolean m_6097_() { return m_6084_(); }
    @Override public boolean m_6087_() { return m_6084_(); }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_7313_(Entity attacker) { return false; }
    @Override protected boolean m_7310_(Entity passenger) { return false; }
    @Override public PushReaction m_7752_() { return PushReaction.IGNORE; }
    @Override public boolean m_6072_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    /**
     * The field order here must match readSpawnData exactly, since the buffer carries no field
     * tags.
     */
    @Override public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.m_130077_(appearanceId); buffer.m_130130_(lifetime);
        buffer.writeFloat(bodyYaw); buffer.writeFloat(headYaw); buffer.writeFloat(pitch);
        buffer.m_130068_(snapshotPose); buffer.m_130068_(mainArm); buffer.writeByte(modelParts);
        buffer.m_130055_(mainHand); buffer.m_130055_(offHand); buffer.m_130055_(head);
        buffer.m_130055_(chest); buffer.m_130055_(legs); buffer.m_130055_(feet);
    }
    @Override public void readSpawnData(FriendlyByteBuf buffer) {
        // The lifetime is clamped again on read with the same bounds that capture uses.
        appearanceId = buffer.m_130259_(); lifetime = Math.max(1, Math.min(MAX_LIFETIME, buffer.m_130242_()));
        bodyYaw = buffer.readFloat(); headYaw = buffer.readFloat(); pitch = buffer.readFloat();
        snapshotPose = buffer.m_130066_(Pose.class); mainArm = buffer.m_130066_(HumanoidArm.class);
        modelParts = buffer.readByte(); mainHand = buffer.m_130267_(); offHand = buffer.m_130267_();
        head = buffer.m_130267_(); chest = buffer.m_130267_(); legs = buffer.m_130267_(); feet = buffer.m_130267_();
        this.m_146922_(bodyYaw); this.m_146926_(pitch);
    }
    public UUID getAppearanceId() { return appearanceId; }
    public int getVisualLifetimeTicks() { return lifetime; }
    public float getBodyYaw() { return bodyYaw; }
    public float getHeadYaw() { return headYaw; }
    public float getSnapshotPitch() { return pitch; }
    public Pose getSnapshotPose() { return snapshotPose; }
    public HumanoidArm getSnapshotMainArm() { return mainArm; }
    /**
     * True when the part's mask bit is set in the snapshot byte.
     */
    public boolean isPartShown(PlayerModelPart part) { return (modelParts & part.m_36445_()) != 0; }
    public ItemStack getSnapshotMainHand() { return mainHand; }
    public ItemStack getSnapshotOffHand() { return offHand; }
    public ItemStack getSnapshotHead() { return head; }
    public ItemStack getSnapshotChest() { return chest; }
    public ItemStack getSnapshotLegs() { return legs; }
    public ItemStack getSnapshotFeet() { return feet; }
}
