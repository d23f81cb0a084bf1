/*
 * Calls TimeUpgradeOrbItem.ensureNativeType at the head of UpgradeOrbTypeData.has and get, so both
 * the presence test and the read see the prepared stack.
 */
package net.quabedex.irons_chronomancy.mixin;

import io.redspace.ironsspellbooks.item.UpgradeOrbTypeData;

import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.item.TimeUpgradeOrbItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Initializes the orb's native upgrade type before Iron's reads it. */
@Mixin(value = UpgradeOrbTypeData.class, remap = false)
public abstract class NativeUpgradeOrbDataMixin {
    @Inject(method = "has", at = @At("HEAD"))
    private static void chronomancy$initializeHas(ItemStack stack, CallbackInfoReturnable<Boolean> ci) {
        // Neither injection is cancellable or sets a return value, so Iron's original has and get
        // always run afterwards with their own result.
        TimeUpgradeOrbItem.ensureNativeType(stack);
    }

    @Inject(method = "get", at = @At("HEAD"))
    private static void chronomancy$initializeGet(ItemStack stack, CallbackInfoReturnable<UpgradeOrbTypeData> ci) {
        TimeUpgradeOrbItem.ensureNativeType(stack);
    }
}
