// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.pathfinder.NodeEvaluator: the path node evaluator of a mob's navigation.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;

public abstract class NodeEvaluator {
    protected Mob mob;
}
