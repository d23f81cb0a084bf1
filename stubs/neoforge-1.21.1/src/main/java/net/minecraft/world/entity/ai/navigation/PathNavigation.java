// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.navigation.PathNavigation: a mob's current walk target (no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 target;
    protected long timeLastRecompute;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always returns true with no path search; vanilla returns false when none is found.
     */
    public boolean moveTo(double x, double y, double z, double speedModifier) {
        target = new Vec3(x, y, z);
        return true;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
    }

    public void recomputePath() {
        timeLastRecompute = level.getGameTime();
    }
}
