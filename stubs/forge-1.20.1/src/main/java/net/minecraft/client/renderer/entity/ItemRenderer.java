// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.ItemRenderer (SRG names): draws an item as its flat sprite (a unit quad centred on the pose) on the item sheet.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

public class ItemRenderer {
    /**
     * The display context, level and seed are ignored here; Minecraft uses them to pick, override
     * and transform the item's baked model.
     */
    public void m_269128_(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) {
        if (stack.m_41619_()) return;
        PoseStack.Pose pose = poseStack.m_85850_();
        Vector3f normal = pose.m_252943_().transform(new Vector3f(0, 0, 1));
        VertexConsumer consumer = buffer.m_6299_(Sheets.m_110792_());
        for (int corner = 0; corner < 4; corner++) {
            float u = corner == 1 || corner == 2 ? 1 : 0, v = corner < 2 ? 1 : 0;
            Vector3f p = pose.m_252922_().transformPosition(new Vector3f(u - 0.5F, 0.5F - v, 0));
            consumer.m_5954_(p.x, p.y, p.z, 1, 1, 1, 1, u, v, packedOverlay, packedLight, normal.x, normal.y, normal.z);
        }
    }
}
