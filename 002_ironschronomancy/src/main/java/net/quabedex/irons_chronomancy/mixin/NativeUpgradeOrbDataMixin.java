/*
 * Ensures an upgrade orb stack carries its native type data before its display name is computed,
 * so the name is built from the normalized stack; the hook never alters the returned name.
 */
package net.quabedex.irons_chronomancy.mixin;

import io.redspace.ironsspellbooks.item.UpgradeOrbItem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.item.TimeUpgradeOrbItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = UpgradeOrbItem.class, remap = false)
public abstract class NativeUpgradeOrbDataMixin {
    @Inject(method = "getName", at = @At("HEAD"))
    private void chronomancy$ensureOrbComponent(ItemStack stack, CallbackInfoReturnable<Component> cir) {
        TimeUpgradeOrbItem.ensureNativeType(stack);
    }
}
