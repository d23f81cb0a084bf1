/*
 * Provides a configurable curio item that turns its fixed list of bonuses into one attribute
 * modifier per bonus each time the curio is asked for its slot modifiers. Each modifier's UUID is
 * derived from the slot's UUID and the bonus id, and the attribute is fetched from its supplier at
 * that moment. Its stack check returns true when the item is time-upgraded, and its tooltip
 * appends the shared time-upgrade lines.
 */
package net.quabedex.irons_chronomancy.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class TemporalCurioItem extends Item implements ICurioItem, TimeUpgradable {
    private final List<Bonus> bonuses;

    public TemporalCurioItem(Properties properties, Bonus... bonuses) {
        super(properties.m_41487_(1));
        // List.of copies the varargs into an immutable list and rejects null bonuses.
        this.bonuses = List.of(bonuses);
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        // Returns true in every context, so using the item may equip it.
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID slotUuid, ItemStack stack) {
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        for (Bonus bonus : bonuses) {
            // The modifier map is rebuilt on every call rather than cached, using the UUID of
            // whichever slot is being queried.
            builder.put(bonus.attribute().get(), new AttributeModifier(
                    TimeUpgradeHelper.derivedUuid(slotUuid, bonus.id()), "Chronomancy curio " + bonus.id(), bonus.value(), bonus.operation()));
        }
        return builder.build();
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return TimeUpgradeHelper.getLevel(stack) > 0 || super.m_5812_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);
        TimeUpgradeHelper.appendTooltip(stack, lines);
    }

    /**
     * The attribute is a supplier, so registry lookups wait until modifiers are built, and id
     * feeds both the UUID derivation and the modifier name.
     */
    public record Bonus(String id, Supplier<Attribute> attribute, double value, Operation operation) {
    }
}
