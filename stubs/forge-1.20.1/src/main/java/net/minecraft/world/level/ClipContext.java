// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.ClipContext (SRG names): a ray from/to with which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    /**
     * The entity argument is ignored here; Minecraft builds a collision context from it for shape
     * checks.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 m_45702_() {
        return from;
    }

    public Vec3 m_45693_() {
        return to;
    }

    public boolean stopsAt(BlockState state) {
        boolean solid = block == Block.COLLIDER ? state.hasCollision() : !state.m_60795_() && state.m_60819_().m_76178_();
        return solid || fluid == Fluid.ANY && !state.m_60819_().m_76178_();
    }

    public enum Block {
        COLLIDER,
        OUTLINE
    }

    public enum Fluid {
        NONE,
        ANY
    }
}
