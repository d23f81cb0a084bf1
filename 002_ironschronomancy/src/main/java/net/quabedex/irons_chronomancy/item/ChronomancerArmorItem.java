/*
 * Defines a GeckoLib-animated armor piece whose stat bonuses are attached by a static NeoForge
 * event handler rather than by the item itself. When the item attribute event fires for one of
 * these stacks, the handler reads the piece's armor type and builds modifier ids from its slot
 * name. It then adds time spell power, max mana and cast time reduction modifiers limited to that
 * slot, taking each amount from a private per-type lookup. Time upgrades are reported as applying
 * only in the piece's own slot, and upgrade details are added to the tooltip.
 */
package net.quabedex.irons_chronomancy.item;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.registry.ModAttributes;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Lets NeoForge find the static subscriber method below without manual registration.
 */
@EventBusSubscriber(modid = "irons_chronomancy")
public final class ChronomancerArmorItem extends ArmorItem implements TimeUpgradable, GeoItem {
    /**
     * Created once per item instance and returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public ChronomancerArmorItem(ArmorItem.Type type) {
        // Durability comes from the material's per-type table, so each piece has its own value.
        super(ChronomancerArmorMaterial.INSTANCE, type, new Item.Properties()
                .stacksTo(1)
                .durability(ChronomancerArmorMaterial.durability(type)));
    }

    private double timePower() {
        // Used with ADD_MULTIPLIED_BASE, so the chestplate's 0.08 adds 8% of the attribute's base
        // value; types without a case give 0.
        return switch (getType()) {
            case HELMET -> 0.04;
            case CHESTPLATE -> 0.08;
            case LEGGINGS -> 0.06;
            case BOOTS -> 0.04;
            default -> 0.0;
        };
    }

    /**
     * Flat mana, so a full set gives 20 + 40 + 30 + 20 = 110.
     */
    private double maxMana() {
        return switch (getType()) {
            case HELMET -> 20.0;
            case CHESTPLATE -> 40.0;
            case LEGGINGS -> 30.0;
            case BOOTS -> 20.0;
            default -> 0.0;
        };
    }

    /**
     * Also added as a fraction of base; a full set adds 0.02 + 0.04 + 0.03 + 0.02 = 0.11.
     */
    private double castSpeed() {
        return switch (getType()) {
            case HELMET -> 0.02;
            case CHESTPLATE -> 0.04;
            case LEGGINGS -> 0.03;
            case BOOTS -> 0.02;
            default -> 0.0;
        };
    }

    @SubscribeEvent
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        // The event fires for every item stack, so anything other than this armor is skipped.
        if (!(event.getItemStack().getItem() instanceof ChronomancerArmorItem armorItem)) return;

        EquipmentSlot slot = armorItem.getType().getSlot();
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);
        // Gives ids like "armor/chest/time_power", so pieces in different slots never share a
        // modifier id.
        String id = "armor/" + slot.getName() + "/";

        event.addModifier(ModAttributes.TIME_SPELL_POWER, new AttributeModifier(
                IronsChronomancy.id(id + "time_power"), armorItem.timePower(), AttributeModifier.Operation.ADD_MULTIPLIED_BASE), group);
        event.addModifier(AttributeRegistry.MAX_MANA, new AttributeModifier(
                IronsChronomancy.id(id + "max_mana"), armorItem.maxMana(), AttributeModifier.Operation.ADD_VALUE), group);
        event.addModifier(AttributeRegistry.CAST_TIME_REDUCTION, new AttributeModifier(
                IronsChronomancy.id(id + "cast_time"), armorItem.castSpeed(), AttributeModifier.Operation.ADD_MULTIPLIED_BASE), group);
    }

    @Override
    public boolean appliesTimeUpgradeIn(EquipmentSlot slot) {
        // Returns true only for the piece's own slot, so a helmet's upgrade does not count in the
        // chest slot.
        return slot == getType().getSlot();
    }

    /**
     * No animation controllers are registered, so the cache holds no animations.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return animationCache; }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Keeps the base tooltip lines ahead of the upgrade lines.
        super.appendHoverText(stack, context, tooltip, flag);
        TimeUpgradeHelper.appendTooltip(stack, tooltip);
    }
}
