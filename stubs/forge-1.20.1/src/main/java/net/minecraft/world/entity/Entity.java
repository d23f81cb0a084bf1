// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Entity (SRG names): position, motion, rotation, riding and removal of a game object.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;
    private EntityInLevelCallback levelCallback = EntityInLevelCallback.NULL;
    private CompoundTag persistentData;
    private Pose pose = Pose.STANDING;
    private float eyeHeight;
    private boolean onGround;
    private boolean shiftKeyDown;
    private boolean noGravity;
    private boolean silent;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    public float f_19789_;
    public float f_19867_;
    public float f_19787_;
    public boolean f_19864_;
    public boolean f_19794_;
    public int f_19797_;
    public int f_19802_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = m_142242_();
        this.eyeHeight = m_6380_(pose, type.m_20680_());
        // Unlike Forge, the constructor posts no EntityConstructing event and gathers no
        // capabilities.
        m_8097_();
    }

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    // Saves the entity with its type id, as chunk storage does; passengers and unsaved types (players) are not saved
    public boolean m_20223_(CompoundTag tag) {
        ResourceLocation id = EntityType.m_20613_(type);
        if (m_20159_() || removalReason != null && !removalReason.m_146966_() || !type.m_20584_() || id == null) {
            return false;
        }
        tag.m_128359_("id", id.toString());
        m_20240_(tag);
        return true;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes only part of what Minecraft saves: there is no custom name, silence flag,
        // glowing, tags, invulnerability or portal cooldown, so those do not survive a save and
        // load in this stub.
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128376_("Air", (short) airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        if (noGravity) {
            tag.m_128379_("NoGravity", true);
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.m_128437_("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.m_128437_("Rotation", Tag.TAG_FLOAT);
        m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        m_146922_(rotation.m_128775_(0));
        m_146926_(rotation.m_128775_(1));
        m_146867_();
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128448_("Fire");
        airSupply = tag.m_128448_("Air");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128425_("ForgeData", Tag.TAG_COMPOUND)) {
            persistentData = tag.m_128469_("ForgeData");
        }
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.m_128500_(value));
        }
        return list;
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    // Called when a player's box touches this entity (Player.aiStep)
    public void m_6123_(Player player) {
    }

    /**
     * Minecraft leaves this abstract for each entity to build its own spawn packet; this stub
     * always throws.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        throw new UnsupportedOperationException("the stand-in sends no spawn packets");
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public void m_284535_(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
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

    public void m_8119_() {
        m_6075_();
    }

    public void m_6075_() {
        // Unlike Minecraft, the base tick only counts down these two counters by one each: burning
        // deals no damage, and there are no fluid, portal or freezing updates.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        if (f_19802_ > 0) {
            f_19802_--;
        }
    }

    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (m_20159_()) {
            vehicle.m_7332_(this);
        }
    }

    protected void m_7332_(Entity passenger) {
        // Seats the passenger at the vehicle's full height; Minecraft uses three quarters of the
        // height plus the passenger's own riding offset, so a rider sits higher here than in the
        // game.
        passenger.m_6034_(m_20185_(), m_20186_() + m_20206_(), m_20189_());
    }

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public void m_20343_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        levelCallback.m_142044_();
    }

    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        m_20011_(m_142242_());
    }

    public final void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_6478_(MoverType type, Vec3 movement) {
        // Unlike Minecraft, there is no collision: the entity moves by the full vector, and the
        // fall distance grows by each downward step, so a move of -0.5 in y adds 0.5.
        if (movement.f_82480_ < 0.0) {
            f_19789_ -= (float) movement.f_82480_;
        }
        m_6034_(m_20185_() + movement.f_82479_, m_20186_() + movement.f_82480_, m_20189_() + movement.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        m_146867_();
    }

    public void m_20219_(Vec3 pos) {
        m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, m_146908_(), m_146909_());
    }

    public void m_19890_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot % 360.0F);
        m_146926_(Math.max(-90.0F, Math.min(90.0F, xRot)) % 360.0F);
        m_146867_();
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, m_146908_(), m_146909_());
        for (Entity passenger : passengers) {
            m_7332_(passenger);
        }
    }

    public void m_146867_() {
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(m_146909_(), m_146908_());
    }

    protected float m_6380_(Pose pose, EntityDimensions dimensions) {
        return dimensions.f_20378_ * 0.85F;
    }

    public float m_20192_() {
        return eyeHeight;
    }

    public double m_20188_() {
        return m_20186_() + eyeHeight;
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    public AABB m_20191_() {
        return bb;
    }

    public void m_20011_(AABB bb) {
        this.bb = bb;
    }

    protected AABB m_142242_() {
        return type.m_20680_().m_20393_(position);
    }

    public float m_20205_() {
        return type.m_20678_();
    }

    public float m_20206_() {
        return type.m_20679_();
    }

    public double m_20275_(double x, double y, double z) {
        return position.m_82531_(x, y, z);
    }

    public double m_20238_(Vec3 pos) {
        return position.m_82557_(pos);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
        // Unlike Minecraft, landing clears the fall distance here; Minecraft resets it when fall
        // damage is checked during movement.
        if (onGround) {
            m_183634_();
        }
    }

    public void m_183634_() {
        f_19789_ = 0.0F;
    }

    public Pose m_20089_() {
        return pose;
    }

    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
        this.eyeHeight = m_6380_(pose, type.m_20680_());
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20067_() {
        return silent;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public int m_20094_() {
        return remainingFireTicks;
    }

    public void m_7311_(int remainingFireTicks) {
        this.remainingFireTicks = remainingFireTicks;
    }

    public void m_20095_() {
        m_7311_(0);
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticksFrozen) {
        this.ticksFrozen = ticksFrozen;
    }

    public int m_20146_() {
        return airSupply;
    }

    public void m_20301_(int airSupply) {
        this.airSupply = airSupply;
    }

    public int m_6062_() {
        return 300;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6109_() {
        return !level.f_46443_;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        f_19864_ = true;
        return false;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    public void m_142687_(RemovalReason reason) {
        m_142467_(reason);
    }

    public final void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_142467_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (reason.m_146965_()) {
            m_8127_();
        }
        new ArrayList<>(passengers).forEach(Entity::m_8127_);
        levelCallback.m_142472_(reason);
    }

    public void m_146912_() {
        removalReason = null;
    }

    public boolean m_20329_(Entity vehicle) {
        return m_7998_(vehicle, false);
    }

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || !force && !vehicle.m_7310_(this)) {
            return false;
        }
        for (Entity ancestor = vehicle; ancestor != null; ancestor = ancestor.vehicle) {
            if (ancestor == this) {
                return false;
            }
        }
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.m_7332_(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean m_20365_(Entity other) {
        return m_20201_() == other.m_20201_();
    }

    public Iterable<Entity> m_146897_() {
        List<Entity> all = new ArrayList<>();
        for (Entity passenger : passengers) {
            all.add(passenger);
            passenger.m_146897_().forEach(all::add);
        }
        return all;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_7313_(Entity attacker) {
        return false;
    }

    public boolean m_6072_() {
        return true;
    }

    public boolean m_271807_() {
        return m_6084_() && m_6087_();
    }

    public PushReaction m_7752_() {
        return PushReaction.NORMAL;
    }

    public String m_6302_() {
        return uuid.toString();
    }

    public Team m_5647_() {
        return level.m_6188_().m_83500_(m_6302_());
    }

    public boolean m_7307_(Entity other) {
        return m_20031_(other.m_5647_());
    }

    public boolean m_20031_(Team team) {
        return m_5647_() != null && m_5647_().m_83536_(team);
    }

    public Component m_7755_() {
        return type.m_20676_();
    }

    public Component m_5446_() {
        return m_7755_();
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

        public boolean m_146965_() {
            return destroy;
        }

        public boolean m_146966_() {
            return save;
        }
    }
}
