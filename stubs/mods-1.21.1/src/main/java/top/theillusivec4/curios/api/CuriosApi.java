// Stand-in for Curios API CuriosApi: an entity's curio slots (one stack per slot id); equipping applies the item's curio attribute modifiers.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class CuriosApi {
    /**
     * Held only in memory, weakly per entity: never saved or synced, unlike the real Curios
     * inventory.
     */
    private static final Map<LivingEntity, Map<String, ItemStack>> CURIOS = new WeakHashMap<>();

    private CuriosApi() {
    }

    public static Map<String, ItemStack> getCurios(LivingEntity entity) {
        return Map.copyOf(CURIOS.getOrDefault(entity, Map.of()));
    }

    public static ItemStack getCurio(LivingEntity entity, String identifier) {
        return CURIOS.getOrDefault(entity, Map.of()).getOrDefault(identifier, ItemStack.EMPTY);
    }

    public static void setCurio(LivingEntity entity, String identifier, ItemStack stack) {
        ItemStack old = getCurio(entity, identifier);
        // Each slot id holds one stack at index 0; Curios keeps several indexed stacks per slot
        // type.
        SlotContext context = new SlotContext(identifier, entity, 0, false, true);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("curios", identifier + "/0");
        if (old.getItem() instanceof ICurioItem curio) {
            for (Map.Entry<Holder<Attribute>, AttributeModifier> entry : curio.getAttributeModifiers(context, id, old).entries()) {
                AttributeInstance instance = entity.getAttribute(entry.getKey());
                if (instance != null) {
                    instance.removeModifier(entry.getValue().id());
                }
            }
        }
        CURIOS.computeIfAbsent(entity, e -> new HashMap<>()).put(identifier, stack);
        if (stack.getItem() instanceof ICurioItem curio) {
            for (Map.Entry<Holder<Attribute>, AttributeModifier> entry : curio.getAttributeModifiers(context, id, stack).entries()) {
                AttributeInstance instance = entity.getAttribute(entry.getKey());
                if (instance != null) {
                    instance.addTransientModifier(entry.getValue());
                }
            }
        }
    }
}
