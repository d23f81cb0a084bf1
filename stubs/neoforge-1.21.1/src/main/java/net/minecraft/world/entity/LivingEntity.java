// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.LivingEntity: health, attributes, equipment, effects, travel, damage and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private float lastHurt;
    private BlockPos sleepingPos;
    private ItemStack useItem = ItemStack.EMPTY;
    protected boolean dead;
    public int invulnerableTime;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    public float xxa;
    public float yya;
    public float zza;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS);
    }

    public abstract HumanoidArm getMainArm();

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float absorptionAmount) {
        this.absorptionAmount = Math.max(0.0F, absorptionAmount);
    }

    /**
     * No heal event is posted here; NeoForge's heal first posts one that can change or cancel the
     * amount.
     */
    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying()) {
            return false;
        }
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) {
            return false;
        }
        float damage = container.getNewDamage();
        // The cooldown applies to every source here; Minecraft skips it for damage types tagged as
        // bypassing the cooldown.
        if (invulnerableTime > 10) {
            if (damage <= lastHurt) {
                return false;
            }
            container.setNewDamage(damage - lastHurt);
        } else {
            invulnerableTime = 20;
        }
        lastHurt = damage;
        actuallyHurt(container);
        hurtMarked = true;
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * The damage goes straight to absorption and then health; Minecraft's actuallyHurt first
     * lowers it for armour and protective effects, so ARMOR and ARMOR_TOUGHNESS change nothing
     * here.
     */
    private void actuallyHurt(DamageContainer container) {
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float damage = Math.max(0.0F, container.getNewDamage());
        float afterAbsorption = Math.max(damage - absorptionAmount, 0.0F);
        setAbsorptionAmount(absorptionAmount - (damage - afterAbsorption));
        if (afterAbsorption != 0.0F) {
            setHealth(health - afterAbsorption);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled() || isRemoved() || dead) {
            return;
        }
        // Only the dead flag and the dying pose are set; Minecraft's die also drops the entity's
        // loot and gives kill credit to the attacker.
        dead = true;
        setPose(Pose.DYING);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (isDeadOrDying()) {
            deathTime++;
            if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
                remove(RemovalReason.KILLED);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            detectEquipmentUpdates();
        }
        aiStep();
    }

    public void aiStep() {
        if (isControlledByLocalInstance()) {
            travel(new Vec3(xxa, yya, zza));
        }
    }

    /**
     * This version only adds the rotated input to the velocity and moves, with none of the
     * gravity, friction or fluid handling of Minecraft's travel.
     */
    public void travel(Vec3 input) {
        float speed = getFrictionInfluencedSpeed(0.6F);
        double length = input.lengthSqr();
        if (length > 1.0E-7) {
            Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
            double sin = Math.sin(getYRot() * Math.PI / 180.0);
            double cos = Math.cos(getYRot() * Math.PI / 180.0);
            setDeltaMovement(getDeltaMovement().add(scaled.x * cos - scaled.z * sin, scaled.y,
                    scaled.z * cos + scaled.x * sin));
        }
        move(MoverType.SELF, getDeltaMovement());
    }

    public float getFrictionInfluencedSpeed(float friction) {
        return onGround() ? (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (0.21600002F / (friction * friction * friction)) : 0.02F;
    }

    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            if (ItemStack.matches(previous, current)) {
                continue;
            }
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, previous, current));
            previous.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier);
                }
            });
            current.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) {
                    instance.addOrUpdateTransientModifier(modifier);
                }
            });
            lastEquipment.put(slot, current.copy());
        }
        setHealth(health);
    }

    /**
     * Any instance of the same effect is always replaced and true returned; Minecraft's addEffect
     * merges with an existing instance and returns false when the entity cannot be affected.
     */
    public boolean addEffect(MobEffectInstance effect) {
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void startUsingItem(InteractionHand hand) {
        useItem = getItemInHand(hand);
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    /** The use button let go: the item's releaseUsing (use ticks are not counted here, so its full duration is left). */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            useItem.getItem().releaseUsing(useItem, level(), this, useItem.getItem().getUseDuration(useItem, this));
        }
        stopUsingItem();
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
        setPose(Pose.SLEEPING);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        return to.distanceTo(from) <= 128.0 && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /**
     * Unlike Minecraft's version, this does not exclude an entity on a climbable block such as a
     * ladder.
     */
    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }
}
