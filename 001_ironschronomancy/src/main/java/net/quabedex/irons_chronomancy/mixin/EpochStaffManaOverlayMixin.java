/*
 * Hooks the item predicate lambda inside ManaBarOverlay.shouldShowManaBar at its head.
 */
package net.quabedex.irons_chronomancy.mixin;

import io.redspace.ironsspellbooks.gui.overlays.ManaBarOverlay;

import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.item.EpochStaffItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Shows Iron's ordinary mana bar while holding the Epoch Staff. */
@Mixin(value = ManaBarOverlay.class, remap = false)
public abstract class EpochStaffManaOverlayMixin {
    @Inject(method = "lambda$shouldShowManaBar$0", at = @At("HEAD"), cancellable = true)
    private static void chronomancy$recognizeStaff(ItemStack stack, CallbackInfoReturnable<Boolean> ci) {
        // Returning true skips the predicate only for EpochStaffItem; every other stack falls
        // through to Iron's own check.
        if (stack.m_41720_() instanceof EpochStaffItem) ci.setReturnValue(true);
    }
}
