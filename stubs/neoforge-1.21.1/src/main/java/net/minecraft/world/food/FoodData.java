// Stand-in for Minecraft 1.21.1 net.minecraft.world.food.FoodData: a player's hunger, saturation, exhaustion and natural regeneration.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0.0F, Math.min(foodLevel, saturationLevel + nutrition * saturationModifier * 2.0F));
    }

    public void tick(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                // Food drops here whatever the difficulty; Minecraft skips this drain on Peaceful.
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        boolean regeneration = player.level().getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION);
        if (regeneration && saturationLevel > 0.0F && player.isHurt() && foodLevel >= 20) {
            tickTimer++;
            if (tickTimer >= 10) {
                float spent = Math.min(saturationLevel, 6.0F);
                player.heal(spent / 6.0F);
                addExhaustion(spent);
                tickTimer = 0;
            }
        } else if (regeneration && foodLevel >= 18 && player.isHurt()) {
            tickTimer++;
            if (tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else {
            // Starvation is not modelled: with food at 0 Minecraft keeps counting to 80 ticks and
            // then deals starvation damage, limited by difficulty, while this stub just resets the
            // timer.
            tickTimer = 0;
        }
    }

    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public float getExhaustionLevel() {
        return exhaustionLevel;
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel", 99)) {
            foodLevel = tag.getInt("foodLevel");
            tickTimer = tag.getInt("foodTickTimer");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putInt("foodTickTimer", tickTimer);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }
}
