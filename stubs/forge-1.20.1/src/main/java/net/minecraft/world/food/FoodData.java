// Stand-in for Minecraft 1.20.1 net.minecraft.world.food.FoodData (SRG names): a player's hunger, saturation, exhaustion and natural regeneration.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

public class FoodData {
    private int f_38696_ = 20;
    private float f_38697_ = 5.0F;
    private float f_38698_;
    private int f_38699_;

    public void m_38707_(int nutrition, float saturationModifier) {
        f_38696_ = Math.max(0, Math.min(20, f_38696_ + nutrition));
        f_38697_ = Math.max(0.0F, Math.min(f_38696_, f_38697_ + nutrition * saturationModifier * 2.0F));
    }

    public void m_38710_(Player player) {
        if (f_38698_ > 4.0F) {
            f_38698_ -= 4.0F;
            if (f_38697_ > 0.0F) {
                f_38697_ = Math.max(f_38697_ - 1.0F, 0.0F);
            } else {
                // Hunger drops on every difficulty here; Minecraft skips this on Peaceful.
                f_38696_ = Math.max(f_38696_ - 1, 0);
            }
        }
        boolean regeneration = player.m_9236_().m_46469_().m_46207_(GameRules.f_46139_);
        if (regeneration && f_38697_ > 0.0F && player.m_36325_() && f_38696_ >= 20) {
            f_38699_++;
            if (f_38699_ >= 10) {
                float spent = Math.min(f_38697_, 6.0F);
                player.m_5634_(spent / 6.0F);
                m_38703_(spent);
                f_38699_ = 0;
            }
        } else if (regeneration && f_38696_ >= 18 && player.m_36325_()) {
            f_38699_++;
            if (f_38699_ >= 80) {
                player.m_5634_(1.0F);
                m_38703_(6.0F);
                f_38699_ = 0;
            }
        } else {
            // Zero food only resets the timer here; Minecraft counts to 80 and then deals
            // starvation damage.
            f_38699_ = 0;
        }
    }

    public void m_38703_(float exhaustion) {
        f_38698_ = Math.min(f_38698_ + exhaustion, 40.0F);
    }

    public int m_38702_() {
        return f_38696_;
    }

    public void m_38705_(int foodLevel) {
        this.f_38696_ = foodLevel;
    }

    public float m_38722_() {
        return f_38697_;
    }

    public float m_150380_() {
        return f_38698_;
    }

    public void m_38715_(CompoundTag tag) {
        if (tag.m_128425_("foodLevel", 99)) {
            f_38696_ = tag.m_128451_("foodLevel");
            f_38699_ = tag.m_128451_("foodTickTimer");
            f_38697_ = tag.m_128457_("foodSaturationLevel");
            f_38698_ = tag.m_128457_("foodExhaustionLevel");
        }
    }

    public void m_38719_(CompoundTag tag) {
        tag.m_128405_("foodLevel", f_38696_);
        tag.m_128405_("foodTickTimer", f_38699_);
        tag.m_128350_("foodSaturationLevel", f_38697_);
        tag.m_128350_("foodExhaustionLevel", f_38698_);
    }
}
