/*
 * GeckoLib model for the chronomancer armor item; the defaulted base class derives the model,
 * texture and animation locations from the asset subpath passed in.
 */
package net.quabedex.irons_chronomancy.client.model;

import net.minecraft.resources.ResourceLocation;
import net.quabedex.irons_chronomancy.item.ChronomancerArmorItem;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

public final class ChronomancerArmorGeoModel extends DefaultedItemGeoModel<ChronomancerArmorItem> {
    public ChronomancerArmorGeoModel(ResourceLocation assetSubpath) {
        super(assetSubpath);
    }
}
