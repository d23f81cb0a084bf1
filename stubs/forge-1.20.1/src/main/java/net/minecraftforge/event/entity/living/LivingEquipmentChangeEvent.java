package net.minecraftforge.event.entity.living;

public class LivingEquipmentChangeEvent {
}
