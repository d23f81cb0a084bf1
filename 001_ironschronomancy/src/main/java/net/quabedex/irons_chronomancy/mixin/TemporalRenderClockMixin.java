/*
 * Replaces the second float parameter of EntityRenderDispatcher.render, the one after yaw, with
 * 1.0F whenever TemporalSimulation reports the entity frozen. Every other entity keeps the
 * incoming value.
 */
package net.quabedex.irons_chronomancy.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.quabedex.irons_chronomancy.time.TemporalSimulation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(EntityRenderDispatcher.class)
public abstract class TemporalRenderClockMixin {
    @ModifyVariable(
            method = "render",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1)
    private float chrono$renderClock(
            float partialTick, Entity entity, double x, double y, double z,
            float yaw, float partial, PoseStack poses,
            MultiBufferSource buffers, int light
    ) {
        // For a frozen entity, every frame is drawn with the same fixed value, whatever the frame
        // timing.
        return TemporalSimulation.frozen(entity) ? 1.0F : partialTick;
    }
}
