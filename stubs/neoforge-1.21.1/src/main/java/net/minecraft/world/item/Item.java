// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.Item: a kind of item with its properties, default components and use hooks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    private final ItemAttributeModifiers attributes;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        attributes = properties.attributes;
        components = Map.copyOf(properties.components);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributes;
    }

    Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public Component getName(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return Component.translatable(id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    /**
     * Always passes here; Minecraft's item starts eating when the stack has a food component, and
     * its use duration and animation follow that food too.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public boolean isFoil(ItemStack stack) {
        ItemEnchantments enchantments = stack.get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.levels().isEmpty();
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return !oldStack.equals(newStack);
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public interface TooltipContext {
    }

    public static class Properties {
        private ItemAttributeModifiers attributes = ItemAttributeModifiers.EMPTY;
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        /**
         * Ignored in this stub, as are durability and rarity; Minecraft stores each as a data
         * component on the item.
         */
        public Properties stacksTo(int maxStackSize) {
            return this;
        }

        public Properties durability(int maxDamage) {
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return this;
        }

        /**
         * Kept in a field here; Minecraft stores them as the attribute-modifiers component.
         */
        public Properties attributes(ItemAttributeModifiers attributes) {
            this.attributes = attributes;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public <T> Properties component(Supplier<? extends DataComponentType<T>> type, T value) {
            return component(type.get(), value);
        }
    }
}
