package net.minecraft.world.food;

public class FoodData {
}
