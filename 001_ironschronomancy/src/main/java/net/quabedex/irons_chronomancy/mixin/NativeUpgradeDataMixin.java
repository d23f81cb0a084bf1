/*
 * Runs TimeUpgradeHelper.migrateLegacy at the head of three UpgradeData entry points. Because it
 * returns true when a stack has nothing to migrate, ordinary items reach Iron's code unchanged.
 */
package net.quabedex.irons_chronomancy.mixin;

import io.redspace.ironsspellbooks.api.item.UpgradeData;

import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.item.TimeUpgradeHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Migrates legacy data before Iron's reads, checks or removes upgrade data. */
@Mixin(value = UpgradeData.class, remap = false)
public abstract class NativeUpgradeDataMixin {
    @Inject(method = "getUpgradeData", at = @At("HEAD"), cancellable = true)
    private static void chronomancy$migrateGet(ItemStack stack, CallbackInfoReturnable<UpgradeData> ci) {
        // When migration fails, Iron's sees NONE rather than a record that disagrees with the
        // legacy level still on the stack.
        if (!TimeUpgradeHelper.migrateLegacy(stack)) ci.setReturnValue(UpgradeData.NONE);
    }

    @Inject(method = "hasUpgradeData", at = @At("HEAD"))
    private static void chronomancy$migrateHas(ItemStack stack, CallbackInfoReturnable<Boolean> ci) {
        // The boolean result is ignored, so the original check always runs on whatever state
        // migration left.
        TimeUpgradeHelper.migrateLegacy(stack);
    }

    @Inject(method = "removeUpgradeData", at = @At("HEAD"), cancellable = true)
    private static void chronomancy$migrateRemoval(ItemStack stack, CallbackInfo ci) {
        // Removing post-migration metadata could otherwise delete the legacy ledger.
        if (!TimeUpgradeHelper.migrateLegacy(stack)) ci.cancel();
    }
}
