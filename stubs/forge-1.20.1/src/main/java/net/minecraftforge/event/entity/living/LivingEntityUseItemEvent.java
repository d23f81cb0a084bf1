package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent {
}
