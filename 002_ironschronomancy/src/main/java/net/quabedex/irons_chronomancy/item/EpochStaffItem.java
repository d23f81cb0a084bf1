/*
 * An item that acts as a diamond-tier sword and as a spell-casting implement, casting the player's
 * selected spell on right-click and ending held casts when use is released. A static
 * attribute-event handler adds its spell-power and cast-time bonuses in the main hand. Its
 * time-upgrade level, read through TimeUpgradeHelper, drives the enchantment glint and extra
 * tooltip lines, and only the main-hand slot accepts time upgrades.
 */
package net.quabedex.irons_chronomancy.item;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.registry.ModAttributes;

/**
 * The Epoch Staff: a custom weapon with unique Time Spell Power and Cast Time attributes,
 * plus on-stick spell casting via SpellSelectionManager.
 */
@EventBusSubscriber(modid = "irons_chronomancy")
public final class EpochStaffItem extends SwordItem implements TimeUpgradable {

    public EpochStaffItem() {
        // Sword attributes use a damage bonus of 2 and a speed modifier of -2.4 on the diamond
        // tier; the CASTING_IMPLEMENT component is what lets the spell library treat this stack as
        // a casting item.
        super(Tiers.DIAMOND, new Properties()
                .attributes(SwordItem.createAttributes(Tiers.DIAMOND, 2, -2.4f))
                .durability(850)
                .rarity(Rarity.EPIC)
                .component(ComponentRegistry.CASTING_IMPLEMENT, Unit.INSTANCE));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        var selectionManager = new SpellSelectionManager(player);
        SpellSelectionManager.SelectionOption currentSelection = selectionManager.getSelection();

        // A null selection or the EMPTY spell falls through to pass, so vanilla sword handling
        // runs instead.
        if (currentSelection != null && !currentSelection.spellData.equals(SpellData.EMPTY)) {
            // The client only consumes; the cast itself is started on the server.
            if (world.isClientSide) {
                return InteractionResultHolder.consume(stack);
            } else {
                // Resolves the effective spell level from the stored level and the player, then
                // picks the slot string that matches the hand used.
                int spellLevel = currentSelection.spellData.getSpell()
                        .getLevelFor(currentSelection.spellData.getLevel(), player);
                String slot = hand == InteractionHand.MAIN_HAND
                        ? SpellSelectionManager.MAINHAND : SpellSelectionManager.OFFHAND;
                boolean started = currentSelection.spellData.getSpell().attemptInitiateCast(
                        stack, spellLevel, world, player,
                        currentSelection.getCastSource(), true, slot);
                // Hold-to-cast spells need the item to be in use, so that releaseUsing fires when
                // the player lets go.
                if (started && currentSelection.spellData.getSpell().getCastType().holdToCast()) {
                    player.startUsingItem(hand);
                }
                return started
                        ? InteractionResultHolder.consume(stack)
                        : InteractionResultHolder.fail(stack);
            }
        }

        return InteractionResultHolder.pass(stack);
    }

    @SubscribeEvent
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        // The event fires for every stack, so stacks of other items are ignored.
        if (!(event.getItemStack().getItem() instanceof EpochStaffItem)) {
            return;
        }

        // ADD_MULTIPLIED_BASE with 0.1 adds 10% of the attribute's base value, for example 0.1 on
        // a base of 1.0; it applies only while held in the main hand.
        event.addModifier(
                ModAttributes.TIME_SPELL_POWER,
                new AttributeModifier(
                        IronsChronomancy.id("epoch_staff/time_power"),
                        0.1D,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                EquipmentSlotGroup.MAINHAND);

        event.addModifier(
                AttributeRegistry.CAST_TIME_REDUCTION,
                new AttributeModifier(
                        IronsChronomancy.id("epoch_staff/cast_time"),
                        0.1D,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                EquipmentSlotGroup.MAINHAND);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // A long use timer, in ticks, so a held cast is not ended by the timer before the player
        // releases.
        return 7200;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level world, LivingEntity livingEntity, int timeLeft) {
        // Stops use first, then lets the spell library handle the release with the remaining
        // ticks.
        livingEntity.stopUsingItem();
        Utils.releaseUsingHelper(livingEntity, stack, timeLeft);
        super.releaseUsing(stack, world, livingEntity, timeLeft);
    }

    @Override
    public boolean appliesTimeUpgradeIn(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // A stack with any time-power level, native or legacy, glows even without enchantments.
        return TimeUpgradeHelper.getLevel(stack) > 0 || super.isFoil(stack);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only a slot change replays the re-equip animation; data changes on the same stack in the
        // same slot do not.
        return slotChanged;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.irons_chronomancy.epoch_staff"));
        // May migrate legacy upgrade data on the stack while building the tooltip.
        TimeUpgradeHelper.appendTooltip(stack, tooltip);
    }
}
