/*
 * Exposes the mob stored in a pathfinding node evaluator, read by casting the evaluator to this
 * interface.
 */
package net.quabedex.irons_chronomancy.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.NodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(NodeEvaluator.class)
public interface TemporalNodeEvaluatorAccessor {
    @Accessor("mob") Mob chrono$getMob();
}
