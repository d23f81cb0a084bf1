// Stand-in for Curios API 5.x (1.20.1) CuriosApi: an entity's curio slots (one stack per slot id); equipping applies the item's curio attribute modifiers.
package top.theillusivec4.curios.api;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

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

    public static UUID getSlotUuid(SlotContext context) {
        return UUID.nameUUIDFromBytes((context.identifier() + context.index()).getBytes(StandardCharsets.UTF_8));
    }

    public static Map<String, ItemStack> getCurios(LivingEntity entity) {
        return Map.copyOf(CURIOS.getOrDefault(entity, Map.of()));
    }

    public static ItemStack getCurio(LivingEntity entity, String identifier) {
        return CURIOS.getOrDefault(entity, Map.of()).getOrDefault(identifier, ItemStack.f_41583_);
    }

    public static void setCurio(LivingEntity entity, String identifier, ItemStack stack) {
        ItemStack old = getCurio(entity, identifier);
        // Each slot id holds one stack at index 0; Curios keeps several indexed stacks per slot
        // type.
        SlotContext context = new SlotContext(identifier, entity, 0, false, true);
        UUID uuid = getSlotUuid(context);
        if (old.m_41720_() instanceof ICurioItem curio) {
            for (Map.Entry<Attribute, AttributeModifier> entry : curio.getAttributeModifiers(context, uuid, old).entries()) {
                AttributeInstance instance = entity.m_21051_(entry.getKey());
                if (instance != null) {
                    instance.m_22120_(entry.getValue().m_22209_());
                }
            }
        }
        CURIOS.computeIfAbsent(entity, e -> new HashMap<>()).put(identifier, stack);
        if (stack.m_41720_() instanceof ICurioItem curio) {
            for (Map.Entry<Attribute, AttributeModifier> entry : curio.getAttributeModifiers(context, uuid, stack).entries()) {
                AttributeInstance instance = entity.m_21051_(entry.getKey());
                if (instance != null) {
                    instance.m_22118_(entry.getValue());
                }
            }
        }
    }
}
