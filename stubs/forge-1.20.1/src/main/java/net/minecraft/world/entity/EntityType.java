// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.EntityType (SRG names): an entity kind with its factory, size and category.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Unlike Minecraft, the player type is not marked unsummonable and keeps the builder's default
     * tracking range and update interval.
     */
    public static final EntityType<Player> f_20532_ = Registry.m_122961_(BuiltInRegistries.f_256780_, "player",
            Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20716_().m_20712_("player"));
    /**
     * The zombie, snowball and item types also keep the builder's default tracking range and
     * update interval, where Minecraft sets values of its own for each.
     */
    public static final EntityType<Zombie> f_20501_ = Registry.m_122961_(BuiltInRegistries.f_256780_, "zombie",
            Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie"));
    public static final EntityType<Snowball> f_20477_ = Registry.m_122961_(BuiltInRegistries.f_256780_, "snowball",
            Builder.<Snowball>m_20704_(Snowball::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("snowball"));
    public static final EntityType<ItemEntity> f_20461_ = Registry.m_122961_(BuiltInRegistries.f_256780_, "item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item"));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize;
    private final boolean summon;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final boolean trackDeltas;
    private final String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean serialize,
                      boolean summon, int clientTrackingRange, int updateInterval, boolean trackDeltas, String id) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.serialize = serialize;
        this.summon = summon;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.trackDeltas = trackDeltas;
        this.descriptionId = new ResourceLocation(id).m_214296_("entity");
    }

    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    // Re-creates a saved entity from its tag (its "id" names the type), as chunk loading does
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(tag.m_128461_("id")));
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity != null) {
            entity.m_20258_(tag);
        }
        return Optional.ofNullable(entity);
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.f_256780_.m_7981_(type);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public EntityDimensions m_20680_() {
        return dimensions;
    }

    public float m_20678_() {
        return dimensions.f_20377_;
    }

    public float m_20679_() {
        return dimensions.f_20378_;
    }

    public boolean m_20584_() {
        return serialize;
    }

    public boolean m_20654_() {
        return summon;
    }

    public int m_20681_() {
        return clientTrackingRange;
    }

    public int m_20682_() {
        return updateInterval;
    }

    public boolean m_20683_() {
        return trackDeltas;
    }

    public String m_20675_() {
        return descriptionId;
    }

    public Component m_20676_() {
        return Component.m_237115_(descriptionId);
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.f_256780_.m_263177_(this).m_203656_(tag);
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean serialize = true;
        private boolean summon = true;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private boolean trackDeltas = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20716_() {
            serialize = false;
            return this;
        }

        public Builder<T> m_20698_() {
            summon = false;
            return this;
        }

        public Builder<T> m_20702_(int range) {
            clientTrackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            updateInterval = interval;
            return this;
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            trackDeltas = value;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, serialize, summon, clientTrackingRange,
                    updateInterval, trackDeltas, id);
        }
    }
}
