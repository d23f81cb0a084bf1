// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.EntityModel (SRG names): a model posed from an entity each frame.
package net.minecraft.client.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
    public float f_102608_;
    public boolean f_102609_;
    public boolean f_102610_ = true;
    protected EntityModel() { super(RenderType::m_110458_); }
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    public void m_102624_(EntityModel<T> model) {
        model.f_102608_ = f_102608_;
        model.f_102609_ = f_102609_;
        model.f_102610_ = f_102610_;
    }
}
