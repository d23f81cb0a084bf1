// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffectInstance (SRG names): an effect applied to an entity.
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect m_19544_) {
}
