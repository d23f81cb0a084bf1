package net.minecraftforge.event.level;

public class LevelEvent {
}
