// Stand-in for Minecraft 1.20.1 net.minecraft.core.registries.BuiltInRegistries (SRG names): the static registries, filled at registration.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.material.Fluid;

public class BuiltInRegistries {
    public static final Registry<Registry<?>> f_257047_ =
            new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("minecraft", "root")));
    public static final Registry<Attribute> f_256951_ = create(Registries.f_256728_);
    public static final Registry<CreativeModeTab> f_279662_ = create(Registries.f_279569_);
    /**
     * The entity type, fluid and item registries are plain here, so an unknown name gives null;
     * Minecraft's defaulted registries give pig, empty and air instead.
     */
    public static final Registry<EntityType<?>> f_256780_ = create(Registries.f_256939_);
    public static final Registry<Fluid> f_257020_ = create(Registries.f_256808_);
    public static final Registry<Item> f_257033_ = create(Registries.f_256913_);
    public static final Registry<MobEffect> f_256974_ = create(Registries.f_256929_);
    public static final Registry<ParticleType<?>> f_257034_ = create(Registries.f_256890_);
    public static final Registry<RecipeSerializer<?>> f_256769_ = create(Registries.f_256764_);
    public static final Registry<SoundEvent> f_256894_ = create(Registries.f_256840_);

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        return Registry.m_122965_(f_257047_, key.m_135782_(), new MappedRegistry<>(key));
    }
}
