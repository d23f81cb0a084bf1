// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.navigation.PathNavigation (SRG names): a mob's current walk target (no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    private Vec3 target;
    protected long timeLastRecompute;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /**
     * Always true with no path search; Minecraft returns false when it finds no path.
     */
    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        target = new Vec3(x, y, z);
        return true;
    }

    public boolean m_26571_() {
        return target == null;
    }

    public void m_26573_() {
        target = null;
    }

    public void m_26569_() {
        timeLastRecompute = f_26495_.m_46467_();
    }
}
