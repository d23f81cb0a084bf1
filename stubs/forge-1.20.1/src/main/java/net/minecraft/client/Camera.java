// Stand-in for Minecraft 1.20.1 net.minecraft.client.Camera (SRG names): the view of the frame, at an entity's eyes or detached behind it.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private Vec3 position = Vec3.f_82478_;
    private Entity entity;
    private boolean detached;

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        // mirror turns the view even when the camera is not detached; Minecraft applies it only to
        // a detached camera.
        double yRot = Mth.m_14139_(partialTick, entity.f_19859_, entity.m_146908_()) + (mirror ? 180 : 0);
        double xRot = Mth.m_14139_(partialTick, entity.f_19860_, entity.m_146909_()) * (mirror ? -1 : 1);
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
        forwards.set(0, 0, 1).rotate(rotation);
        position = new Vec3(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20192_(),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        // Always 4 blocks back, where Minecraft shortens this distance when blocks are in the way.
        if (detached) position = position.m_82520_(-forwards.x() * 4, -forwards.y() * 4, -forwards.z() * 4);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Vector3f m_253058_() {
        return forwards;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }

    public Entity m_90592_() {
        return entity;
    }

    public boolean m_90594_() {
        return detached;
    }
}
