package net.minecraftforge.event.level;

public class ChunkEvent {
}
