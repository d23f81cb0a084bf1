// Stand-in for Minecraft 1.21.1 net.minecraft.client.Camera: the view of the frame, at an entity's eyes or detached behind it.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, -1);
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private boolean detached;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        float yRot = Mth.lerp(partialTick, entity.yRotO, entity.getYRot()) + (mirror ? 180 : 0);
        float xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot()) * (mirror ? -1 : 1);
        rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0);
        forwards.set(0, 0, -1).rotate(rotation);
        position = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
        // Moves a fixed 4 blocks back along the look vector and ignores the level, unlike
        // Minecraft, which shortens that distance where blocks are in the way.
        if (detached) position = position.add(-forwards.x() * 4, -forwards.y() * 4, -forwards.z() * 4);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }
}
