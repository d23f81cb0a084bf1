/*
 * Before the arcane anvil builds its result, normalizes the orb in slot 1 and migrates the legacy
 * item in slot 0. If migration fails, the result slot is emptied and the native result computation
 * is skipped; menus with fewer than three slots pass through unchanged.
 */
package net.quabedex.irons_chronomancy.mixin;

import io.redspace.ironsspellbooks.gui.arcane_anvil.ArcaneAnvilMenu;

import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.item.TimeUpgradeHelper;
import net.quabedex.irons_chronomancy.item.TimeUpgradeOrbItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ArcaneAnvilMenu.class, remap = false)
public abstract class NativeArcaneAnvilMigrationMixin {
    /**
     * Both method names are listed, and require = 1 makes applying the mixin fail if neither is
     * found.
     */
    @Inject(method = {"createResult", "m_6640_"}, at = @At("HEAD"), cancellable = true, require = 1)
    private void chronomancy$requireResolvedLedger(CallbackInfo ci) {
        ArcaneAnvilMenu menu = (ArcaneAnvilMenu) (Object) this;
        if (menu.slots.size() >= 3) TimeUpgradeOrbItem.ensureNativeType(menu.getSlot(1).getItem());
        if (menu.slots.size() < 3 || TimeUpgradeHelper.migrateLegacy(menu.getSlot(0).getItem())) return;
        // Input could not be migrated: clear the result and skip the native computation
        menu.getSlot(2).set(ItemStack.EMPTY);
        ci.cancel();
    }
}
