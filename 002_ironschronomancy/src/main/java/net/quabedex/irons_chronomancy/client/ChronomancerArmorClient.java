/*
 * Gives the Chronomancer armour client extensions that draw it with a GeckoLib armour renderer
 * built on the Chronomancer armour geo model. The renderer is created lazily on the first
 * armour-model request and reused after that. It is prepared for the current entity, stack and
 * slot before being returned as the model.
 */
package net.quabedex.irons_chronomancy.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.client.model.ChronomancerArmorGeoModel;
import net.quabedex.irons_chronomancy.item.ChronomancerArmorItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Client extensions of the chronomancer armour pieces: the armour is drawn by
 * GeckoLib from the shared chronomancer armour geo model in place of the
 * vanilla armour model.
 */
public final class ChronomancerArmorClient {
    private ChronomancerArmorClient() {
    }

    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            // Belongs to one extensions instance, so each call to extensions() gets its own
            // renderer.
            private GeoArmorRenderer<ChronomancerArmorItem> renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                    EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
                // Built on the first request rather than when the extensions are created.
                if (renderer == null) {
                    renderer = new GeoArmorRenderer<>(new ChronomancerArmorGeoModel(
                            IronsChronomancy.id("armor/chronomancer_armor")));
                }
                // Must run on every call, because the one renderer is reused for each entity and
                // slot and carries the state of whatever it drew last.
                renderer.prepForRender(livingEntity, itemStack, equipmentSlot, original);
                return renderer;
            }
        };
    }
}
