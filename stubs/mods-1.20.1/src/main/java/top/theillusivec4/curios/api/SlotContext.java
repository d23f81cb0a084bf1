// Stand-in for Curios API 5.x (1.20.1) SlotContext: which curio slot (identifier, index) of which entity a stack sits in.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
