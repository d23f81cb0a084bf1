package net.minecraftforge.event;

public class TickEvent {
}
