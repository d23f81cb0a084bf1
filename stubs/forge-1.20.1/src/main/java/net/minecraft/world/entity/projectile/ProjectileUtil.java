// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.projectile.ProjectileUtil (SRG names): ray tests of a projectile's path against entities.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult m_37287_(Entity projectile, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter,
                                           double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hitEntity = null;
        Vec3 hitPos = null;
        for (Entity candidate : projectile.m_9236_().m_6249_(projectile, box, filter)) {
            // Minecraft first grows each candidate's box by its pick radius before clipping; this
            // stub clips the bare box.
            Optional<Vec3> clip = candidate.m_20191_().m_82371_(start, end);
            if (clip.isPresent() && start.m_82557_(clip.get()) < best) {
                best = start.m_82557_(clip.get());
                hitEntity = candidate;
                hitPos = clip.get();
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity, hitPos);
    }
}
