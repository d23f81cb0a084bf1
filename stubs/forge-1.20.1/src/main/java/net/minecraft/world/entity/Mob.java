// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Mob (SRG names): a living entity with a target and navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation;
    private LivingEntity target;
    private boolean noAi;
    private boolean leftHanded;
    protected int f_21364_;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Minecraft's Mob constructor also calls registerGoals on the server, and this stub has no
        // goals.
        this.navigation = m_6037_(level);
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    protected PathNavigation m_6037_(Level level) {
        return new PathNavigation(this, level);
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public boolean m_21525_() {
        return noAi;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public void m_21559_(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    // A melee hit on the target with the mob's attack damage
    public boolean m_7327_(Entity target) {
        // Uses only the attack-damage attribute, while Minecraft's doHurtTarget also adds
        // enchantment damage, knockback and fire aspect.
        return target.m_6469_(m_9236_().m_269111_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    @Override
    public HumanoidArm m_5737_() {
        return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }
}
