// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 Utils: cast cancelling, use-release handling, upgradability and attribute reads.
package io.redspace.ironsspellbooks.api.util;

import io.redspace.ironsspellbooks.api.item.CastingImplementData;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public class Utils {
    public static void serverSideCancelCast(ServerPlayer player) {
        serverSideCancelCast(player, false);
    }

    public static void serverSideCancelCast(ServerPlayer player, boolean triggerCooldown) {
        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (!magicData.isCasting()) {
            return;
        }
        if (triggerCooldown) {
            magicData.getCastingSpell().getSpell().addCooldown(player, magicData.getCastSource());
        }
        magicData.resetCastingState();
    }

    public static void releaseUsingHelper(LivingEntity entity, ItemStack stack, int ticksUsed) {
        if (entity instanceof ServerPlayer player && MagicData.getPlayerMagicData(player).isCasting()) {
            serverSideCancelCast(player);
        }
    }

    public static boolean canBeUpgraded(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_41720_() instanceof SpellBook || stack.m_41720_() instanceof ArmorItem
                || CastingImplementData.get(stack));
    }

    public static double getAttributeValue(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.m_21051_(attribute);
        return instance == null ? attribute.m_22082_() : instance.m_22135_();
    }
}
