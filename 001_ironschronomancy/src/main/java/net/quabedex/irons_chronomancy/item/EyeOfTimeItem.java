package net.quabedex.irons_chronomancy.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/** The focus of the Time school (item tag irons_chronomancy:time_focus). */
public final class EyeOfTimeItem extends Item {
	public EyeOfTimeItem() { super(new Item.Properties().m_41497_(Rarity.RARE)); }
}
