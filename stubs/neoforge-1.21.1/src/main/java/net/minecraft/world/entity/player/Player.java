// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.player.Player: a named living entity with food, abilities and received messages.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Team;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private final List<Message> messages = new ArrayList<>();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    /**
     * Vanilla starts this at 0, hiding every model part; 0x7F shows all seven.
     */
    private byte modelCustomisation = 0x7F;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Vanilla players also get luck and block and entity interaction range attributes, absent
        // here.
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            foodData.tick(this);
        }
        // NeoForge also posts PlayerTickEvent.Pre before the tick body; this stub posts only Post.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Touches the entities around the player (picking up items), as Player.aiStep does. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (getHealth() > 0.0F && !isSpectator()) {
            for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> true)) {
                if (!entity.isRemoved()) {
                    entity.playerTouch(this);
                }
            }
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** How fast the player breaks the block: bare-hand speed 1 (the stand-in has no tools), a fifth off the ground, then NeoForge's BreakSpeed event (-1 if cancelled). */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        float speed = 1.0F;
        if (!onGround()) {
            speed /= 5.0F;
        }
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isHurt() {
        return getHealth() > 0.0F && getHealth() < getMaxHealth();
    }

    public boolean canHarmPlayer(Player other) {
        Team team = getTeam();
        return team == null || !team.isAlliedTo(other.getTeam()) || team.isAllowFriendlyFire();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        // Vanilla Player ignores this call and ServerPlayer sends it to the client; the stub
        // records it for getMessages.
        messages.add(new Message(message, actionBar));
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public List<Message> getMessages() {
        return messages;
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        return (modelCustomisation & part.getMask()) != 0;
    }

    public void setModelCustomisation(byte modelCustomisation) {
        this.modelCustomisation = modelCustomisation;
    }

    @Override
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    public record Message(Component text, boolean actionBar) {
    }
}
