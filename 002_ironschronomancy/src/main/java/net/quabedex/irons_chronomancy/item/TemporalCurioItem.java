/*
 * Provides a curio item that stacks to one and turns a fixed list of bonuses into attribute
 * modifiers for whatever curio slot it occupies. Each bonus yields one modifier whose id embeds
 * the id Curios passes in, so the same item worn under different ids gets distinct modifiers.
 * Glint and extra tooltip lines depend on the stack's upgrade level from TimeUpgradeHelper.
 */
package net.quabedex.irons_chronomancy.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.quabedex.irons_chronomancy.IronsChronomancy;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Generic curio whose attribute modifiers come from its list of bonuses, keyed per slot. */
public class TemporalCurioItem extends Item implements ICurioItem, TimeUpgradable {
    /**
     * Fixed at construction; List.of throws on a null bonus.
     */
    private final List<Bonus> bonuses;

    public TemporalCurioItem(Properties properties, Bonus... bonuses) {
        // Forces a stack size of one, whatever the given properties set.
        super(properties.stacksTo(1));
        this.bonuses = List.of(bonuses);
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, ResourceLocation id, ItemStack stack
    ) {
        var builder = ImmutableMultimap.<Holder<Attribute>, AttributeModifier>builder();
        for (Bonus bonus : bonuses) {
            // For id "curios:ring" and bonus id "speed", the path becomes
            // "curio/curios/ring/speed" under this mod's namespace.
            ResourceLocation modifierId = IronsChronomancy.id(
                    "curio/" + id.getNamespace() + "/" + id.getPath() + "/" + bonus.id()
            );
            builder.put(bonus.attribute(), new AttributeModifier(modifierId, bonus.value(), bonus.operation()));
        }
        return builder.build();
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Any upgrade level above zero adds the glint; otherwise the default rule applies.
        return TimeUpgradeHelper.getLevel(stack) > 0 || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Upgrade lines go after the base tooltip.
        TimeUpgradeHelper.appendTooltip(stack, tooltip);
    }

    /**
     * The id becomes the last segment of the modifier id.
     */
    public record Bonus(String id, Holder<Attribute> attribute, double value, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation operation) {
    }
}
