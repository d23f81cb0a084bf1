package net.quabedex.irons_chronomancy.item;

import io.redspace.ironsspellbooks.api.backwards_compat.UpgradeTypeCache;
import io.redspace.ironsspellbooks.item.UpgradeOrbItem;
import io.redspace.ironsspellbooks.item.UpgradeOrbTypeData;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/** Iron's upgrade orb of the irons_chronomancy:time_power type. */
public final class TimeUpgradeOrbItem extends UpgradeOrbItem {
	public TimeUpgradeOrbItem() { super(new Item.Properties().m_41497_(Rarity.UNCOMMON)); }

	/** Gives a time orb that lacks it Iron's native orb type, so that Iron's arcane anvil accepts it. */
	public static void ensureNativeType(ItemStack stack) {
		// Reads the tag directly: UpgradeOrbTypeData.has/get call back into here through the mixin
		if (!(stack.m_41720_() instanceof TimeUpgradeOrbItem) || stack.m_41782_() && stack.m_41783_().m_128441_(UpgradeOrbTypeData.KEY)) return;
		Holder<UpgradeOrbType> type = UpgradeTypeCache.CACHE.get(TimeUpgradeHelper.TIME_POWER);
		if (type != null) UpgradeOrbTypeData.set(stack, new UpgradeOrbTypeData(type));
	}
}
