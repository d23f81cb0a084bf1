// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.portal.DimensionTransition: where an entity lands when it changes dimension.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public record DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot) {
}
