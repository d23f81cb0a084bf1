/*
 * Makes a diamond-tier sword that also works as a spell-casting implement: three stack hooks keep
 * each stack flagged through CastingImplementData, the use method starts the player's selected
 * spell and holds the item in use for hold-to-cast spells, and release hands control back to the
 * spellbook helper. Main-hand attribute modifiers add time spell power and cast time reduction,
 * and time-upgrade levels from TimeUpgradeHelper drive the tooltip and a boolean query.
 */
package net.quabedex.irons_chronomancy.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.item.CastingImplementData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.registry.ModAttributes;

import org.jetbrains.annotations.Nullable;

public final class EpochStaffItem extends SwordItem implements TimeUpgradable {
    /**
     * Built lazily on the first main-hand query and then returned for every later main-hand query,
     * so the parent's modifiers are captured once.
     */
    private Multimap<Attribute, AttributeModifier> temporalModifiers;

    public EpochStaffItem() {
        // Tier DIAMOND with a damage bonus of 2 and an attack speed modifier of -2.4.
        super(Tiers.DIAMOND, 2, -2.4F, new Properties().m_41503_(850).m_41497_(Rarity.EPIC));
    }

    private void initializeCastingData(ItemStack stack) {
        // Writes only when the flag is missing or false, so repeated calls from the hooks below
        // leave an already-flagged stack unchanged.
        if (!CastingImplementData.has(stack) || !CastingImplementData.get(stack)) {
            CastingImplementData.set(stack, true);
        }
    }

    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        initializeCastingData(stack);
        return stack;
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        super.m_7836_(stack, level, player);
        initializeCastingData(stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        // Runs on every call of this hook, so a stack that lacks the flag gets it even if it never
        // passed through the other two hooks.
        super.m_6883_(stack, level, entity, slotId, selected);
        initializeCastingData(stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        SpellSelectionManager.SelectionOption selection = new SpellSelectionManager(player).getSelection();
        // With no selection or an empty spell there is nothing to cast, so the stack is returned
        // without any cast attempt.
        if (selection == null || selection.spellData.equals(SpellData.EMPTY)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // When f_46443_ is set the method returns before attemptInitiateCast, so the cast is only
        // started on the other side.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19096_(stack);
        }

        int spellLevel = selection.spellData.getSpell().getLevelFor(selection.spellData.getLevel(), player);
        // The spell system is told which hand holds the staff through its own slot names.
        String slot = hand == InteractionHand.MAIN_HAND ? SpellSelectionManager.MAINHAND : SpellSelectionManager.OFFHAND;
        boolean started = selection.spellData.getSpell().attemptInitiateCast(stack, spellLevel, level, player, selection.getCastSource(), true, slot);
        // Only hold-to-cast spells start item use, which keeps the item in use until release
        // reaches the method below.
        if (started && selection.spellData.getSpell().getCastType().holdToCast()) {
            player.m_6672_(hand);
        }
        return started ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 7200;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
        // The entity's own call runs first, then the spellbook helper receives the remaining use
        // time, then the parent handler.
        living.m_5810_();
        Utils.releaseUsingHelper(living, stack, timeLeft);
        super.m_5551_(stack, level, living, timeLeft);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND) {
            return super.m_7167_(slot);
        }
        if (temporalModifiers == null) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.putAll(super.m_7167_(slot));
            // MULTIPLY_BASE adds value times base, so a base of 1.0 becomes 1.1.
            builder.put(ModAttributes.TIME_SPELL_POWER.get(), modifier("time_power", 0.1D, Operation.MULTIPLY_BASE));
            builder.put(AttributeRegistry.CAST_TIME_REDUCTION.get(), modifier("cast_time", 0.1D, Operation.MULTIPLY_BASE));
            temporalModifiers = builder.build();
        }
        return temporalModifiers;
    }

    private AttributeModifier modifier(String purpose, double value, Operation operation) {
        // nameUUIDFromBytes is deterministic, so the same purpose string always yields the same
        // UUID and the modifier keeps one identity.
        return new AttributeModifier(UUID.nameUUIDFromBytes(("irons_chronomancy:epoch_staff/" + purpose).getBytes(StandardCharsets.UTF_8)), "Epoch Staff " + purpose, value, operation);
    }

    @Override
    public boolean appliesTimeUpgradeIn(EquipmentSlot slot) {
        // Matches the only slot that receives the temporal modifiers above.
        return slot == EquipmentSlot.MAINHAND;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True whenever the stack has any time-upgrade level, whatever the parent would return.
        return TimeUpgradeHelper.getLevel(stack) > 0 || super.m_5812_(stack);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Changes to the stack's data in the same slot, such as the casting flag, do not replay
        // the re-equip animation.
        return slotChanged;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);
        lines.add(Component.m_237115_("tooltip.irons_chronomancy.epoch_staff"));
        // Upgrade lines come after the fixed description line.
        TimeUpgradeHelper.appendTooltip(stack, lines);
    }
}
