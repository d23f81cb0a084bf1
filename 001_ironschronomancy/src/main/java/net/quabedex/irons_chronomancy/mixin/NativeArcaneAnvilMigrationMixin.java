package net.quabedex.irons_chronomancy.mixin;

import io.redspace.ironsspellbooks.gui.arcane_anvil.ArcaneAnvilMenu;

import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.item.TimeUpgradeHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Migrates legacy item data before computing any result. */
@Mixin(value = ArcaneAnvilMenu.class, remap = false)
public abstract class NativeArcaneAnvilMigrationMixin {
    @Inject(method = {"createResult", "m_6640_"}, at = @At("HEAD"), cancellable = true, require = 1)
    private void chronomancy$requireResolvedLedger(CallbackInfo ci) {
        ArcaneAnvilMenu menu = (ArcaneAnvilMenu) (Object) this;
        if (menu.f_38839_.size() < 3) return; // no input and result slots to check
        if (!TimeUpgradeHelper.migrateLegacy(menu.m_38853_(0).m_7993_())) {
            // Clear any stale result while the input cannot be migrated.
            menu.m_38853_(2).m_5852_(ItemStack.f_41583_);
            ci.cancel();
        }
    }
}
