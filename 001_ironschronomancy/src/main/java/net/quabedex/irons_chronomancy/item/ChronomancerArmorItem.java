/*
 * Defines a GeckoLib-animated armor piece whose attribute map adds time spell power, max mana and
 * cast time reduction on top of the parent's modifiers, but only for the piece's own slot. The map
 * is built on first request and kept in a field. Three switches pick the per-type bonus sizes, and
 * add gives each modifier a stable UUID. appliesTimeUpgradeIn uses the same slot test, and the
 * tooltip appends the shared time-upgrade lines after the parent's.
 */
package net.quabedex.irons_chronomancy.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.quabedex.irons_chronomancy.client.ChronomancerArmorClient;
import net.quabedex.irons_chronomancy.registry.ModAttributes;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class ChronomancerArmorItem extends ArmorItem implements TimeUpgradable, GeoItem {
    /**
     * Built once, on the first request for this item's own slot, and then reused; it is never
     * rebuilt, so the bonus values stay fixed for the item instance's lifetime.
     */
    private Multimap<Attribute, AttributeModifier> temporalModifiers;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public ChronomancerArmorItem(Type type) {
        super(ChronomancerArmorMaterial.INSTANCE, type, new Properties().m_41487_(1));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Any slot other than the one this armor type occupies gets only the parent modifiers, so
        // the bonuses never apply from the wrong slot.
        if (slot != m_266204_().m_266308_()) {
            return super.m_7167_(slot);
        }
        if (temporalModifiers == null) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            // Copying the parent modifiers first keeps the material's own modifiers alongside the
            // three added ones.
            builder.putAll(super.m_7167_(slot));
            add(builder, ModAttributes.TIME_SPELL_POWER.get(), "time_power", timePower(), Operation.MULTIPLY_BASE);
            add(builder, AttributeRegistry.MAX_MANA.get(), "max_mana", maxMana(), Operation.ADDITION);
            add(builder, AttributeRegistry.CAST_TIME_REDUCTION.get(), "cast_time", castSpeed(), Operation.MULTIPLY_BASE);
            temporalModifiers = builder.build();
        }
        return temporalModifiers;
    }

    /**
     * The UUID is a name-based hash of the mod prefix, a string from the armor type and the
     * purpose, so it is identical on every call. It is also distinct for each type and purpose, so
     * a piece's three modifiers never replace each other and pieces in different slots don't
     * collide.
     */
    private void add(ImmutableMultimap.Builder<Attribute, AttributeModifier> builder, Attribute attribute, String purpose, double value, Operation operation) {
        builder.put(attribute, new AttributeModifier(UUID.nameUUIDFromBytes(("irons_chronomancy:" + m_266204_().m_266355_() + "/" + purpose).getBytes(StandardCharsets.UTF_8)), "Chronomancer " + purpose, value, operation));
    }

    /**
     * With MULTIPLY_BASE, a full set gives time spell power 0.08 + 0.06 + 0.04 + 0.04 = 0.22,
     * which is 22% of the base value.
     */
    private double timePower() {
        return switch (m_266204_()) {
            case CHESTPLATE -> 0.08D;
            case LEGGINGS -> 0.06D;
            case HELMET, BOOTS -> 0.04D;
        };
    }

    /**
     * A full set adds 40 + 30 + 20 + 20 = 110 flat max mana.
     */
    private double maxMana() {
        return switch (m_266204_()) {
            case CHESTPLATE -> 40.0D;
            case LEGGINGS -> 30.0D;
            case HELMET, BOOTS -> 20.0D;
        };
    }

    /**
     * A full set gives cast time reduction 0.04 + 0.03 + 0.02 + 0.02 = 0.11 as a base multiplier.
     */
    private double castSpeed() {
        return switch (m_266204_()) {
            case CHESTPLATE -> 0.04D;
            case LEGGINGS -> 0.03D;
            case HELMET, BOOTS -> 0.02D;
        };
    }

    @Override
    public boolean appliesTimeUpgradeIn(EquipmentSlot slot) {
        return slot == m_266204_().m_266308_();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(ChronomancerArmorClient.extensions());
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return "irons_chronomancy:textures/item/armor/chronomancer_armor.png";
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);
        TimeUpgradeHelper.appendTooltip(stack, lines);
    }
}
