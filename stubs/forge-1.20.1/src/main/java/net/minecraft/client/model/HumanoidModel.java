// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.HumanoidModel: the biped model armour renders on.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
}
