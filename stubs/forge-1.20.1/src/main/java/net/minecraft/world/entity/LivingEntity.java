// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.LivingEntity (SRG names): health, attributes, equipment, travel, damage and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private float lastHurt;
    private BlockPos sleepingPos;
    private ItemStack useItem = ItemStack.f_41583_;
    protected boolean f_20890_;
    public int f_20919_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    public abstract HumanoidArm m_5737_();

    public AttributeMap m_21204_() {
        return attributes;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), health));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public float m_6103_() {
        return absorptionAmount;
    }

    public void m_7911_(float absorptionAmount) {
        this.absorptionAmount = Math.max(0.0F, absorptionAmount);
    }

    /**
     * Posts no LivingHealEvent, which Forge's heal uses to change or cancel the amount.
     */
    public void m_5634_(float amount) {
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    /**
     * Skips Minecraft's invulnerability and shield checks, knockback, hurt sounds and the totem
     * check before death.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || m_21224_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            m_6475_(source, amount - lastHurt);
        } else {
            f_19802_ = 20;
            m_6475_(source, amount);
        }
        lastHurt = amount;
        f_19864_ = true;
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    /**
     * Applies no armour or magic protection, which the real actuallyHurt subtracts before spending
     * absorption.
     */
    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return;
        }
        float damage = hurt.getAmount();
        float afterAbsorption = Math.max(damage - absorptionAmount, 0.0F);
        m_7911_(absorptionAmount - (damage - afterAbsorption));
        LivingDamageEvent dealt = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(dealt) || dealt.getAmount() == 0.0F) {
            return;
        }
        m_21153_(health - dealt.getAmount());
    }

    /**
     * Drops no loot and credits no killer, unlike the real die.
     */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)) || m_213877_() || f_20890_) {
            return;
        }
        f_20890_ = true;
        m_20124_(Pose.DYING);
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (m_21224_()) {
            f_20919_++;
            if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
                m_142687_(RemovalReason.KILLED);
            }
        }
    }

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            detectEquipmentUpdates();
        }
        m_8107_();
    }

    /**
     * Only travels, while the real aiStep also runs serverAiStep, jumping, velocity damping and
     * entity pushing.
     */
    public void m_8107_() {
        if (m_6109_()) {
            m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        }
    }

    public void m_7023_(Vec3 input) {
        // Friction is fixed at 0.6 and no gravity or drag follows, unlike Minecraft's travel,
        // which reads the block below.
        float speed = m_21330_(0.6F);
        double length = input.m_82556_();
        if (length > 1.0E-7) {
            Vec3 scaled = (length > 1.0 ? input.m_82541_() : input).m_82490_(speed);
            double sin = Math.sin(m_146908_() * Math.PI / 180.0);
            double cos = Math.cos(m_146908_() * Math.PI / 180.0);
            m_20256_(m_20184_().m_82520_(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_,
                    scaled.f_82481_ * cos + scaled.f_82479_ * sin));
        }
        m_6478_(MoverType.SELF, m_20184_());
    }

    public float m_21330_(float friction) {
        return m_20096_() ? (float) m_21133_(Attributes.f_22279_) * (0.21600002F / (friction * friction * friction)) : 0.02F;
    }

    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack current = m_6844_(slot);
            if (ItemStack.m_41728_(previous, current)) {
                continue;
            }
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, previous, current));
            previous.m_41638_(slot).forEach((attribute, modifier) -> {
                AttributeInstance instance = m_21051_(attribute);
                if (instance != null) {
                    instance.m_22130_(modifier);
                }
            });
            current.m_41638_(slot).forEach((attribute, modifier) -> {
                AttributeInstance instance = m_21051_(attribute);
                if (instance != null) {
                    instance.m_22130_(modifier);
                    instance.m_22118_(modifier);
                }
            });
            lastEquipment.put(slot, current.m_41777_());
        }
        m_21153_(health);
    }

    /**
     * Always accepts and replaces, while Minecraft's addEffect can refuse an effect and merges
     * durations.
     */
    public boolean m_7292_(MobEffectInstance effect) {
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public void m_6672_(InteractionHand hand) {
        // Takes the stack even when it is empty or already in use, and sets no use duration,
        // unlike Minecraft.
        useItem = m_21120_(hand);
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
    }

    /** releaseUsingItem: the use button let go (use ticks are not counted here, so the full duration is left). */
    public void m_21253_() {
        if (!useItem.m_41619_()) {
            useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItem.m_41720_().m_8105_(useItem));
        }
        m_5810_();
    }

    public boolean m_5803_() {
        return sleepingPos != null;
    }

    /**
     * Minecraft's startSleeping also moves the entity onto the bed and stops its motion, which
     * this stub does not do.
     */
    public void m_5802_(BlockPos pos) {
        sleepingPos = pos;
        m_20124_(Pose.SLEEPING);
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        return to.m_82554_(from) <= 128.0 && m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    /**
     * Minecraft also returns false on a ladder or other climbable block, a check this stub omits.
     */
    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }
}
