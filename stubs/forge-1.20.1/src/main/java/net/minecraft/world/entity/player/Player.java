// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Player (SRG names): a named living entity with food, abilities and received messages.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private final List<Message> messages = new ArrayList<>();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    /**
     * All part bits start set, so every part shows, whereas Minecraft's synced value starts at
     * zero.
     */
    private byte modelCustomisation = 0x7F;
    public double f_36102_, f_36103_, f_36104_, f_36105_, f_36106_, f_36075_;
    public float f_36099_, f_36100_;

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static AttributeSupplier.Builder m_36340_() {
        // Luck is not added here, unlike Minecraft's player attributes.
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_);
    }

    @Override
    protected float m_6380_(Pose pose, EntityDimensions dimensions) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            case SLEEPING, DYING -> 0.2F;
            default -> 1.62F;
        };
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        m_36377_();
        if (!m_9236_().f_46443_) {
            foodData.m_38710_(this);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    // The cape's cloth lags a quarter of the way behind the player each tick (snapping back past 10 blocks)
    private void m_36377_() {
        f_36102_ = f_36105_;
        f_36103_ = f_36106_;
        f_36104_ = f_36075_;
        double dx = m_20185_() - f_36105_, dy = m_20186_() - f_36106_, dz = m_20189_() - f_36075_;
        // One axis past 10 snaps all three here; Minecraft snaps each axis on its own and eases
        // the rest.
        if (Math.abs(dx) > 10 || Math.abs(dy) > 10 || Math.abs(dz) > 10) {
            f_36102_ = f_36105_ = m_20185_();
            f_36103_ = f_36106_ = m_20186_();
            f_36104_ = f_36075_ = m_20189_();
        } else {
            f_36105_ += dx * 0.25;
            f_36106_ += dy * 0.25;
            f_36075_ += dz * 0.25;
        }
    }

    // Touches the entities around the player (picking up items) and swings the walking bob, as Player.aiStep does
    @Override
    public void m_8107_() {
        f_36099_ = f_36100_;
        super.m_8107_();
        double speed = Math.sqrt(m_20184_().f_82479_ * m_20184_().f_82479_ + m_20184_().f_82481_ * m_20184_().f_82481_);
        // Dying and swimming do not zero the bob target here, as they do in Minecraft.
        f_36100_ += ((m_20096_() ? (float) Math.min(0.1, speed) : 0.0F) - f_36100_) * 0.4F;
        if (m_21223_() > 0.0F && !m_5833_()) {
            for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> true)) {
                if (!entity.m_213877_()) {
                    entity.m_6123_(this);
                }
            }
        }
    }

    public Inventory m_150109_() {
        return inventory;
    }

    // How fast the player breaks the block: bare-hand speed 1 (the stand-in has no tools), a fifth off the ground, then
    // Forge's BreakSpeed event (-1 if cancelled)
    public float getDigSpeed(BlockState state, BlockPos pos) {
        float speed = 1.0F;
        if (!m_20096_()) {
            speed /= 5.0F;
        }
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public boolean m_36325_() {
        return m_21223_() > 0.0F && m_21223_() < m_21233_();
    }

    public boolean m_7099_(Player other) {
        Team team = m_5647_();
        return team == null || !team.m_83536_(other.m_5647_()) || team.m_6260_();
    }

    public void m_5661_(Component message, boolean actionBar) {
        // Kept in a list for getMessages; Minecraft's base Player does nothing with the message.
        messages.add(new Message(message, actionBar));
    }

    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    public List<Message> getMessages() {
        return messages;
    }

    public boolean m_36170_(PlayerModelPart part) {
        return (modelCustomisation & part.m_36445_()) != 0;
    }

    public void setModelCustomisation(byte modelCustomisation) {
        this.modelCustomisation = modelCustomisation;
    }

    @Override
    public HumanoidArm m_5737_() {
        return mainArm;
    }

    public void m_36163_(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    @Override
    public String m_6302_() {
        return name;
    }

    public record Message(Component text, boolean actionBar) {
    }
}
