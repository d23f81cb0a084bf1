// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.SwordItem (SRG names): a tiered melee weapon with main-hand attack damage and speed.
package net.minecraft.world.item;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SwordItem extends Item {
    /**
     * These IDs come from hashing names here, while Minecraft uses the fixed attack damage and
     * speed IDs declared in Item, so the two won't match.
     */
    private static final UUID BASE_ATTACK_DAMAGE = UUID.nameUUIDFromBytes("base_attack_damage".getBytes(StandardCharsets.UTF_8));
    private static final UUID BASE_ATTACK_SPEED = UUID.nameUUIDFromBytes("base_attack_speed".getBytes(StandardCharsets.UTF_8));
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(properties);
        defaultModifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE, "Weapon modifier", attackDamage + tier.m_6631_(), AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(BASE_ATTACK_SPEED, "Weapon modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.m_7167_(slot);
    }
}
